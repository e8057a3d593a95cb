package in.netcore.smartechfcm.carousel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Carries a carousel's content and position in the intent extras, so the receiver can rebuild the
 * manager state.
 */
public class CarouselSetup implements Parcelable {
    public int lastIndex;
    public int campaignId;
    public int startIndex;
    public ArrayList<CarouselItem> items;
    public boolean autoScroll;
    public String title;
    public String subtitle;
    public String deepLink;
    public String imageUrl;
    public String category;
    public String actionUrl;
    public String shareText;
    public CarouselItem defaultPayload;
    public CarouselItem fallbackPayload;
    public int currentIndex;

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Any field added or moved
     * must change both methods together.
     */
    protected CarouselSetup(Parcel in) {
        this.currentIndex = 0;
        this.lastIndex = 0;
        this.startIndex = -1;
        this.autoScroll = true;
        // The presence byte lets a null list come back as null instead of as an empty list.
        if (in.readByte() == 1) {
            this.items = new ArrayList<CarouselItem>();
            in.readList(this.items, CarouselItem.class.getClassLoader());
        } else {
            this.items = null;
        }
        this.title = in.readString();
        this.subtitle = in.readString();
        this.deepLink = in.readString();
        this.imageUrl = in.readString();
        this.campaignId = in.readInt();
        this.currentIndex = in.readInt();
        // lastIndex is parcelled, but the public constructor never sets it, so it stays 0 unless
        // assigned afterwards.
        this.lastIndex = in.readInt();
        this.category = in.readString();
        this.startIndex = in.readInt();
        this.actionUrl = in.readString();
        this.shareText = in.readString();
        // readValue and writeValue allow either payload to be null.
        this.defaultPayload = (CarouselItem) in.readValue(CarouselItem.class.getClassLoader());
        this.fallbackPayload = (CarouselItem) in.readValue(CarouselItem.class.getClassLoader());
        // Stored as a byte, 1 or 0; any nonzero byte reads back as true.
        this.autoScroll = in.readByte() != 0;
    }

    public CarouselSetup(ArrayList<CarouselItem> items, String title, String subtitle, String deepLink, String imageUrl, int campaignId, int currentIndex, String category, int startIndex, String actionUrl, String shareText, CarouselItem defaultPayload, CarouselItem fallbackPayload, boolean autoScroll) {
        this.currentIndex = 0;
        this.lastIndex = 0;
        this.startIndex = -1;
        this.autoScroll = true;
        this.items = items;
        this.title = title;
        this.subtitle = subtitle;
        this.deepLink = deepLink;
        this.imageUrl = imageUrl;
        this.campaignId = campaignId;
        this.currentIndex = currentIndex;
        this.category = category;
        this.startIndex = startIndex;
        this.actionUrl = actionUrl;
        this.shareText = shareText;
        this.defaultPayload = defaultPayload;
        this.fallbackPayload = fallbackPayload;
        this.autoScroll = autoScroll;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a 0 byte for a null list, or a 1 byte followed by the list.
        if (this.items == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.items);
        }
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.deepLink);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.campaignId);
        dest.writeInt(this.currentIndex);
        dest.writeInt(this.lastIndex);
        dest.writeString(this.category);
        dest.writeInt(this.startIndex);
        dest.writeString(this.actionUrl);
        dest.writeString(this.shareText);
        dest.writeValue(this.defaultPayload);
        dest.writeValue(this.fallbackPayload);
        dest.writeByte((byte) (this.autoScroll ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract requires this CREATOR for unparcelling.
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
