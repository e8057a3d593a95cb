/*
 * Holds a mute flag and a volume level, starting unmuted at 1.0, and writes them to a Parcel as a
 * byte followed by a float. Equality and hashing compare both values.
 */
package im.ene.toro.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Volume Info.
 */
public final class VolumeInfo implements Parcelable {
  // muted
  private boolean mute;
  // volume
  private float volume;

  public VolumeInfo() {
    this.mute = false;
    this.volume = 1.0f;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // Muted is stored as 1 and unmuted as 0. Reading treats any non-zero byte as muted.
    dest.writeByte(this.mute ? (byte) 1 : (byte) 0);
    dest.writeFloat(this.volume);
  }

  protected VolumeInfo(Parcel in) {
    this.mute = in.readByte() != 0;
    this.volume = in.readFloat();
  }

  public static final Parcelable.Creator<VolumeInfo> CREATOR =
      new Parcelable.ClassLoaderCreator<VolumeInfo>() {
        @Override public VolumeInfo createFromParcel(Parcel source, ClassLoader loader) {
          return new VolumeInfo(source);
        }

        @Override public VolumeInfo[] newArray(int size) {
          return new VolumeInfo[size];
        }

        @Override public VolumeInfo createFromParcel(Parcel source) {
          return new VolumeInfo(source);
        }
      };

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VolumeInfo state = (VolumeInfo) o;

    if (mute != state.mute) return false;
    // Float.compare, unlike ==, counts NaN as equal to NaN and 0.0f as different from -0.0f.
    return Float.compare(state.volume, volume) == 0;
  }

  @Override public int hashCode() {
    int result = (mute ? 1 : 0);
    // For muted at volume 1.0f, floatToIntBits gives 1065353216, so the hash is 31*1 + 1065353216
    // = 1065353247. A zero volume of either sign contributes 0.
    result = 31 * result + (volume != +0.0f ? Float.floatToIntBits(volume) : 0);
    return result;
  }

  @Override public String toString() {
    return "Vol{" + "mute=" + this.mute + ", volume=" + this.volume + '}';
  }
}
