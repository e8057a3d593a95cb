package im.ene.toro.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple information object that can be used to store and restore playback state, such as last
 * played/stopped position.
 */

public class PlaybackInfo implements Parcelable {

  // window index
  public int a;
  // playback position
  public long b;

  /**
   * Both createFromParcel overloads ignore the class loader because only primitives are stored.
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
   * Copies the window index and position. origin must not be null.
   */
  public PlaybackInfo(PlaybackInfo origin) {
    this(origin.a, origin.b);
  }

  public PlaybackInfo(int windowIndex, long positionMs) {
    this.a = windowIndex;
    this.b = positionMs;
  }

  /**
   * Reads must follow the write order in writeToParcel: int window index, then long position.
   */
  protected PlaybackInfo(Parcel in) {
    this.a = in.readInt();
    this.b = in.readLong();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(a);
    dest.writeLong(b);
  }

  @Override public String toString() {
    return "State{window=" + a + ", position=" + b + "}";
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // The instanceof check lets a subclass instance compare equal when its fields match.
    if (!(o instanceof PlaybackInfo)) return false;

    PlaybackInfo PlaybackInfo = (PlaybackInfo) o;

    if (a != PlaybackInfo.a) return false;
    return b == PlaybackInfo.b;
  }

  @Override public int hashCode() {
    int result = a;
    // XORs the high and low 32-bit halves of the position. For example, 1L << 32 gives 1.
    result = 31 * result + (int) (b ^ (b >>> 32));
    return result;
  }
}
