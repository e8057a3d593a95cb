/*
 * Carries a resume window index and position, defaulting to -1 and the unset time value, and
 * copies them through a Parcel in a fixed order. equals and hashCode compare both fields by value.
 */
package im.ene.toro.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple information object that can be used to store and restore playback state, such as last
 * played/stopped position.
 */

public class PlaybackInfo implements Parcelable {

  // window index
  public int resumeWindow;
  // playback position
  public long resumePosition;

  /**
   * Both createFromParcel variants ignore the class loader, since only primitives are stored.
   */
  public static final Parcelable.Creator<PlaybackInfo> CREATOR = new ClassLoaderCreator<PlaybackInfo>() {
    @Override public PlaybackInfo createFromParcel(Parcel in, ClassLoader loader) {
      return new PlaybackInfo(in);
    }

    @Override public PlaybackInfo[] newArray(int size) {
      return new PlaybackInfo[size];
    }

    @Override public PlaybackInfo createFromParcel(Parcel source) {
      return new PlaybackInfo(source);
    }
  };

  /**
   * Default ctor.
   */
  public PlaybackInfo() {
    // unset window index and unset time
    this(-1, -9223372036854775807L);
  }

  /**
   * Copies the two primitive fields. A null origin throws NullPointerException.
   */
  public PlaybackInfo(PlaybackInfo origin) {
    this(origin.resumeWindow, origin.resumePosition);
  }

  public PlaybackInfo(int windowIndex, long positionMs) {
    this.resumeWindow = windowIndex;
    this.resumePosition = positionMs;
  }

  /**
   * Reads the int, then the long, which is the order writeToParcel writes them. Changing one order
   * without the other corrupts restored state.
   */
  protected PlaybackInfo(Parcel in) {
    this.resumeWindow = in.readInt();
    this.resumePosition = in.readLong();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(resumeWindow);
    dest.writeLong(resumePosition);
  }

  @Override public String toString() {
    return "State{window=" + resumeWindow + ", position=" + resumePosition + "}";
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PlaybackInfo)) return false;

    PlaybackInfo PlaybackInfo = (PlaybackInfo) o;

    if (resumeWindow != PlaybackInfo.resumeWindow) return false;
    return resumePosition == PlaybackInfo.resumePosition;
  }

  @Override public int hashCode() {
    int result = resumeWindow;
    // Folds the 64-bit position into 32 bits by XOR of its two halves. For window 2 and position
    // 5000 the high half is 0, giving 31*2 + 5000 = 5062.
    result = 31 * result + (int) (resumePosition ^ (resumePosition >>> 32));
    return result;
  }
}
