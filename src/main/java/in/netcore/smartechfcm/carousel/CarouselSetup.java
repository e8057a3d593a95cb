/*
 * Parcelable snapshot of a carousel notification: item list, texts, notification id, current
 * index, color, icon and placeholder paths, left and right items and an image flag, so it can
 * travel in intent extras. writeToParcel and the Parcel constructor must handle fields in the same
 * order. The items list is preceded by a presence byte so that null survives the round trip.
 * CREATOR rebuilds instances through the protected constructor.
 */
package in.netcore.smartechfcm.carousel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CarouselSetup implements Parcelable {
    public int notificationColor;
    public int notificationId;
    /**
     * -1 is the default that each constructor sets before assigning the real value.
     */
    public int smallIconRes;
    public ArrayList<CarouselItem> items;
    public boolean showImages;
    public String title;
    public String message;
    public String carouselTitle;
    public String carouselContent;
    public String smallIconPath;
    public String largeIconPath;
    public String placeHolderPath;
    public CarouselItem leftItem;
    public CarouselItem rightItem;
    /**
     * Index of the left item of the visible pair; the receiver copies it into a static field on
     * the manager.
     */
    public int currentIndex;

    protected CarouselSetup(Parcel in) {
        // These defaults are overwritten by the reads below, which assign every field.
        this.currentIndex = 0;
        this.notificationColor = 0;
        this.smallIconRes = -1;
        this.showImages = true;
        // A byte of 1 means a list follows; 0 restores a null list rather than an empty one.
        if (in.readByte() == 1) {
            this.items = new ArrayList<CarouselItem>();
            in.readList(this.items, CarouselItem.class.getClassLoader());
        } else {
            this.items = null;
        }
        this.title = in.readString();
        this.message = in.readString();
        this.carouselTitle = in.readString();
        this.carouselContent = in.readString();
        this.notificationId = in.readInt();
        this.currentIndex = in.readInt();
        // notificationColor is parcelled, but the public constructor never sets it, so it stays 0 unless
        // assigned afterwards.
        this.notificationColor = in.readInt();
        this.smallIconPath = in.readString();
        this.smallIconRes = in.readInt();
        this.largeIconPath = in.readString();
        this.placeHolderPath = in.readString();
        // readValue returns null when a null was written, so an absent left or right item comes
        // back as null.
        this.leftItem = (CarouselItem) in.readValue(CarouselItem.class.getClassLoader());
        this.rightItem = (CarouselItem) in.readValue(CarouselItem.class.getClassLoader());
        // The boolean travels as a byte, and any nonzero value reads as true.
        this.showImages = in.readByte() != 0;
    }

    /**
     * The leading default assignments are replaced by the argument values immediately after.
     */
    public CarouselSetup(ArrayList<CarouselItem> items, String title, String message, String carouselTitle, String carouselContent, int notificationId, int currentIndex, String smallIconPath, int smallIconRes, String largeIconPath, String placeHolderPath, CarouselItem leftItem, CarouselItem rightItem, boolean showImages) {
        this.currentIndex = 0;
        this.notificationColor = 0;
        this.smallIconRes = -1;
        this.showImages = true;
        this.items = items;
        this.title = title;
        this.message = message;
        this.carouselTitle = carouselTitle;
        this.carouselContent = carouselContent;
        this.notificationId = notificationId;
        this.currentIndex = currentIndex;
        this.smallIconPath = smallIconPath;
        this.smallIconRes = smallIconRes;
        this.largeIconPath = largeIconPath;
        this.placeHolderPath = placeHolderPath;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        this.showImages = showImages;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly; adding or moving a field
        // means changing both, or every later field is read from the wrong position.
        if (this.items == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.items);
        }
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.carouselTitle);
        dest.writeString(this.carouselContent);
        dest.writeInt(this.notificationId);
        dest.writeInt(this.currentIndex);
        dest.writeInt(this.notificationColor);
        dest.writeString(this.smallIconPath);
        dest.writeInt(this.smallIconRes);
        dest.writeString(this.largeIconPath);
        dest.writeString(this.placeHolderPath);
        // writeValue records a type marker first, which is what lets readValue rebuild a null
        // item.
        dest.writeValue(this.leftItem);
        dest.writeValue(this.rightItem);
        // The boolean is stored as 1 or 0 to match the byte read in the constructor.
        dest.writeByte((byte) (this.showImages ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android uses this to unparcel the type, and createFromParcel delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<CarouselSetup> CREATOR = new Parcelable.Creator<CarouselSetup>() {
        @Override
        public CarouselSetup createFromParcel(Parcel parcel) {
            return new CarouselSetup(parcel);
        }

        @Override
        public CarouselSetup[] newArray(int i) {
            return new CarouselSetup[i];
        }
    };
}
