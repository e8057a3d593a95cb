package in.netcore.smartechfcm.carousel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slot of a carousel notification: its texts, the image to download and where the downloaded
 * image is kept, and the link opened on a tap. Parcelled inside CarouselSetup.
 */
public class CarouselItem implements Parcelable {
    public String title;
    public String description;
    public String imageUrl;
    public String imagePath;
    public String imageName;
    public String link;

    public CarouselItem() {
    }

    protected CarouselItem(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.imagePath = in.readString();
        this.imageName = in.readString();
        this.link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageName);
        dest.writeString(this.link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CarouselItem> CREATOR = new Parcelable.Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel parcel) {
            return new CarouselItem(parcel);
        }

        @Override
        public CarouselItem[] newArray(int i) {
            return new CarouselItem[i];
        }
    };
}
