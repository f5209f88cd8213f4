/*
 * Carries one download queue entry (two int ids, two long values, a URL string and an int status)
 * between components as a Parcelable. writeToParcel and the Parcel constructor work as a pair: the
 * constructor must read the fields in exactly the order and types they were written. CREATOR lets
 * the platform rebuild instances through that constructor.
 */
package selratia.android.RemoteServices.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadQueueItem implements  Parcelable {
    public DownloadQueueItem(){
    }

    public DownloadQueueItem(int publish_id, int catalog_id, long atualizid_ini, long atualizid_fim, String url, int status) {
        this.publish_id = publish_id;
        this.catalog_id = catalog_id;
        this.atualizid_ini = atualizid_ini;
        this.atualizid_fim = atualizid_fim;
        this.url = url;
        this.status = status;
    }

    int publish_id;
    int catalog_id;
    long atualizid_ini;
    long atualizid_fim;
    String url;
    int status;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        // This order is the wire format. Changing it without matching the reads in the Parcel
        // constructor shifts every later field.
        pc.writeInt(publish_id);
        pc.writeInt(catalog_id);
        pc.writeLong(atualizid_ini);
        pc.writeLong(atualizid_fim);
        pc.writeString(url);
        pc.writeInt(status);
    }

    public static final Parcelable.Creator<DownloadQueueItem> CREATOR
            = new Parcelable.Creator<DownloadQueueItem>() {

        @Override
        public DownloadQueueItem createFromParcel(Parcel pc) {
            return new DownloadQueueItem(pc);
        }

        @Override
        public DownloadQueueItem[] newArray(int size) {
            return new DownloadQueueItem[size];
        }
    };

    public DownloadQueueItem(Parcel pc) {
        this.publish_id = pc.readInt();
        this.catalog_id = pc.readInt();
        this.atualizid_ini = pc.readLong();
        this.atualizid_fim = pc.readLong();
        this.url = pc.readString();
        this.status = pc.readInt();
    }

}
