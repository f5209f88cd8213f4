/*
 * Callback that receives a Joda DateTime obtained from Firebase.
 */
package selratia.android.interfaces;

import org.joda.time.DateTime;

public interface getDataFirebase {
    void dataFirebase(DateTime dateTime);
}
