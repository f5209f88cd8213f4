// Stand-in for Play services' tasks OnCompleteListener (com.google.android.gms.tasks; Play services are not on the class path).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
