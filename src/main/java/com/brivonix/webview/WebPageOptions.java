/*
 * Immutable page chrome settings, built through Builder and passed around as a Parcelable. The
 * builder holds defaults: the title bar shown without its back button, the bottom bar and both
 * system bars shown, and the default chrome colour. It trims the title and normalises or parses
 * the colour before build copies the values.
 */
package com.brivonix.webview;

import android.os.Parcel;
import android.os.Parcelable;

import support.WebColors;

public final class WebPageOptions implements Parcelable {

  /**
   * Fallback colour for the builder, for unparsable colour strings and for WebChromeActivity's
   * initial chrome colour.
   */
  public static final int DEFAULT_CHROME_COLOR = 0xFF212121;

  public static final Creator<WebPageOptions> CREATOR = new Creator<WebPageOptions>() {
    @Override
    public WebPageOptions createFromParcel(Parcel in) {
      return new WebPageOptions(in);
    }

    @Override
    public WebPageOptions[] newArray(int size) {
      return new WebPageOptions[size];
    }
  };
  public final String title;
  public final boolean titleBarVisible;
  public final boolean titleBarBackButtonVisible;
  public final boolean bottomBarVisible;
  public final boolean statusBarVisible;
  public final boolean navigationBarVisible;
  public final int chromeColor;

  /**
   * Copies values the builder has already cleaned; since only immutable values are copied, the
   * builder can be reused after build.
   */
  private WebPageOptions(Builder builder) {
    this.title = builder.title;
    this.titleBarVisible = builder.titleBarVisible;
    this.titleBarBackButtonVisible = builder.titleBarBackButtonVisible;
    this.bottomBarVisible = builder.bottomBarVisible;
    this.statusBarVisible = builder.statusBarVisible;
    this.navigationBarVisible = builder.navigationBarVisible;
    this.chromeColor = builder.chromeColor;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static WebPageOptions defaults() {
    return builder().build();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here must match the Parcel constructor exactly; each boolean is written as one
   * byte, 1 or 0.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeByte((byte) (this.titleBarVisible ? 1 : 0));
    dest.writeByte((byte) (this.titleBarBackButtonVisible ? 1 : 0));
    dest.writeByte((byte) (this.bottomBarVisible ? 1 : 0));
    dest.writeByte((byte) (this.statusBarVisible ? 1 : 0));
    dest.writeByte((byte) (this.navigationBarVisible ? 1 : 0));
    dest.writeInt(this.chromeColor);
  }

  private WebPageOptions(Parcel in) {
    this.title = in.readString();
    // Any non-zero byte reads as true.
    this.titleBarVisible = in.readByte() != 0;
    this.titleBarBackButtonVisible = in.readByte() != 0;
    this.bottomBarVisible = in.readByte() != 0;
    this.statusBarVisible = in.readByte() != 0;
    this.navigationBarVisible = in.readByte() != 0;
    this.chromeColor = in.readInt();
  }

  public static final class Builder {

    private String title = "";
    private boolean titleBarVisible = true;
    /**
     * The title bar's back button is the only element hidden by default.
     */
    private boolean titleBarBackButtonVisible = false;
    private boolean bottomBarVisible = true;
    private boolean statusBarVisible = true;
    private boolean navigationBarVisible = true;
    private int chromeColor = DEFAULT_CHROME_COLOR;

    public Builder title(String value) {
      // Null becomes an empty title and surrounding spaces are trimmed, so a title made only of
      // spaces ends up empty.
      this.title = value == null ? "" : value.trim();
      return this;
    }

    public Builder titleBarVisible(boolean visible) {
      this.titleBarVisible = visible;
      return this;
    }

    public Builder titleBarBackButtonVisible(boolean visible) {
      this.titleBarBackButtonVisible = visible;
      return this;
    }

    public Builder bottomBarVisible(boolean visible) {
      this.bottomBarVisible = visible;
      return this;
    }

    public Builder statusBarVisible(boolean visible) {
      this.statusBarVisible = visible;
      return this;
    }

    public Builder navigationBarVisible(boolean visible) {
      this.navigationBarVisible = visible;
      return this;
    }

    public Builder chromeColor(int value) {
      this.chromeColor = WebColors.normalize(value);
      return this;
    }

    public Builder chromeColor(String value) {
      // A string WebColors cannot parse falls back to DEFAULT_CHROME_COLOR.
      this.chromeColor = WebColors.parse(value, DEFAULT_CHROME_COLOR);
      return this;
    }

    public WebPageOptions build() {
      return new WebPageOptions(this);
    }
  }
}
