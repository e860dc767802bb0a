/*
 * Holds the start-up configuration that Gson builds from JSON, where @SerializedName gives each
 * field's key, and lets it travel between Android components as a Parcel. The settings are split
 * into nested Parcelable groups. Init.writeToParcel writes each group with writeParcelable in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Each group follows the same pattern on a smaller scale: its writeToParcel and its
 * protected Parcel constructor must list the same fields in the same order. A mismatch would shift
 * every later value, or read a string where an int was written.
 */
package com.priritro.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.geofencing.Geofencing;

import java.util.HashMap;

/**
 * A group that is null stays null through parceling. writeParcelable writes a null marker for it,
 * and readParcelable returns null when it reads that marker.
 */
public class Init implements Parcelable {
    /**
     * Carries no Gson annotations, so the JSON mapping fills it only by its own field name, and
     * only if the parser is not limited to exposed fields. It is still parceled, in seventh place.
     */
    public Geofencing geofencing;

    @Expose
    @SerializedName("map")
    public Map map;

    @Expose
    @SerializedName("meals_conditions")
    public MealsConditions mealsConditions;

    @Expose
    @SerializedName("web_pages_url")
    public WebPagesUrl webPagesUrl;

    @Expose
    @SerializedName("third_party_ids")
    public ThirdPartyIds thirdPartyIds;

    @Expose
    @SerializedName("app_settings")
    public AppSettings appSettings;

    @Expose
    @SerializedName("site_settings")
    public SiteSettings siteSettings;

    @Expose
    @SerializedName("static_lists")
    public StaticLists staticLists;

    /**
     * Key/value lists sent by the server, parceled by hand as a count followed by pairs, because
     * Parcel has no direct write for this map type.
     */
    public static class StaticLists implements Parcelable {
        @Expose
        @SerializedName("private_event_occasions")
        public java.util.Map<String, String> privateEventOccasions = new HashMap<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The count goes first so the reader knows how many pairs follow. Two entries, for
            // example, are written as 2, key1, value1, key2, value2.
            dest.writeInt(this.privateEventOccasions.size());
            // The pair order follows the HashMap's iteration order, which is not defined. The
            // reader puts each pair back by key, so the rebuilt map holds the same entries
            // whatever the order.
            for (java.util.Map.Entry<String, String> entry : this.privateEventOccasions.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        public StaticLists() {
        }

        protected StaticLists(Parcel in) {
            // Reads the count written first, then exactly that many key/value string pairs. A
            // count of 0 leaves the map empty.
            int privateEventOccasionsSize = in.readInt();
            for (int i = 0; i < privateEventOccasionsSize; i++) {
                String key = in.readString();
                String value = in.readString();
                // If a key repeated, a later put would overwrite the earlier value. A source map
                // cannot hold duplicate keys, though.
                this.privateEventOccasions.put(key, value);
            }
        }

        public static final Creator<StaticLists> CREATOR = new Creator<StaticLists>() {
            @Override
            public StaticLists createFromParcel(Parcel source) {
                return new StaticLists(source);
            }

            @Override
            public StaticLists[] newArray(int size) {
                return new StaticLists[size];
            }
        };
    }

    /**
     * Eight page links, all strings. writeString and readString both accept null, so links that
     * are absent stay null on the other side.
     */
    public static class WebPagesUrl implements Parcelable {
        @Expose
        @SerializedName("home_page")
        public String homePage;

        @Expose
        @SerializedName("help")
        public String help;

        @Expose
        @SerializedName("privacy_policies")
        public String privacyPolicies;

        @Expose
        @SerializedName("terms_of_use")
        public String termsOfUse;

        @Expose
        @SerializedName("become_a_host")
        public String becomeAHost;

        @Expose
        @SerializedName("organize_private_event")
        public String organizePrivateEvent;

        @Expose
        @SerializedName("become_host")
        public String becomeHost;

        /**
         * Has no Gson annotations, unlike its neighbours, so JSON can fill it only through its own
         * field name. It is still written last and read last in the parcel.
         */
        public String app_download;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The strings go out in declaration order with app_download last. The constructor
            // below must read them in exactly this sequence.
            dest.writeString(this.homePage);
            dest.writeString(this.help);
            dest.writeString(this.privacyPolicies);
            dest.writeString(this.termsOfUse);
            dest.writeString(this.becomeAHost);
            dest.writeString(this.organizePrivateEvent);
            dest.writeString(this.becomeHost);
            dest.writeString(this.app_download);
        }

        public WebPagesUrl() {
        }

        protected WebPagesUrl(Parcel in) {
            this.homePage = in.readString();
            this.help = in.readString();
            this.privacyPolicies = in.readString();
            this.termsOfUse = in.readString();
            this.becomeAHost = in.readString();
            this.organizePrivateEvent = in.readString();
            this.becomeHost = in.readString();
            this.app_download = in.readString();
        }

        public static final Creator<WebPagesUrl> CREATOR = new Creator<WebPagesUrl>() {
            @Override
            public WebPagesUrl createFromParcel(Parcel source) {
                return new WebPagesUrl(source);
            }

            @Override
            public WebPagesUrl[] newArray(int size) {
                return new WebPagesUrl[size];
            }
        };
    }

    /**
     * Three minimum lengths, all ints. A key missing from the JSON leaves its value at Java's
     * default of 0.
     */
    public static class SiteSettings implements Parcelable {
        @Expose
        @SerializedName("first_message_min_length")
        public int firstMessageMinLength;

        @Expose
        @SerializedName("password_min_length")
        public int passwordMinLength;

        @Expose
        @SerializedName("review_min_length")
        public int reviewMinLength;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.firstMessageMinLength);
            dest.writeInt(this.passwordMinLength);
            dest.writeInt(this.reviewMinLength);
        }

        public SiteSettings() {
        }

        protected SiteSettings(Parcel in) {
            this.firstMessageMinLength = in.readInt();
            this.passwordMinLength = in.readInt();
            this.reviewMinLength = in.readInt();
        }

        public static final Creator<SiteSettings> CREATOR = new Creator<SiteSettings>() {
            @Override
            public SiteSettings createFromParcel(Parcel source) {
                return new SiteSettings(source);
            }

            @Override
            public SiteSettings[] newArray(int size) {
                return new SiteSettings[size];
            }
        };
    }

    /**
     * One string, parceled alone. A null value survives the round trip as null.
     */
    public static class ThirdPartyIds implements Parcelable {
        @Expose
        @SerializedName("stripe_publishable_key")
        public String stripePublishableKey;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.stripePublishableKey);
        }

        public ThirdPartyIds() {
        }

        protected ThirdPartyIds(Parcel in) {
            this.stripePublishableKey = in.readString();
        }

        public static final Creator<ThirdPartyIds> CREATOR = new Creator<ThirdPartyIds>() {
            @Override
            public ThirdPartyIds createFromParcel(Parcel source) {
                return new ThirdPartyIds(source);
            }

            @Override
            public ThirdPartyIds[] newArray(int size) {
                return new ThirdPartyIds[size];
            }
        };
    }

    /**
     * App-wide tuning values: counts, a refresh rate, a radius and an image quality float.
     */
    public static class AppSettings implements Parcelable {
        @Expose
        @SerializedName("app_id")
        public String appId;

        /**
         * The raw version text, not annotated for Gson. It is parceled last, and
         * getLatestAndroidAppVersion turns it into a number.
         */
        public String latest_android_app_version;

        @Expose
        @SerializedName("launch_count_before_rating")
        public int launchCountBeforeRating;

        @Expose
        @SerializedName("page_size")
        public int pageSize;

        @Expose
        @SerializedName("home_destinations_count")
        public int homeDestinationsCount;

        @Expose
        @SerializedName("home_playlists_count")
        public int homePlaylistsCount;

        @Expose
        @SerializedName("search_playlists_count")
        public int searchPlaylistsCount;

        @Expose
        @SerializedName("jpeg_send_quality")
        public float jpegSendQuality;

        @Expose
        @SerializedName("user_refresh_rate")
        public int userRefreshRate;

        @Expose
        @SerializedName("geoloc_radius")
        public int geolocRadius;

        // Version string with its dots removed, read as one number; 0 if it can't be parsed
        public int getLatestAndroidAppVersion() {
            // Null is checked first so replaceAll is never called on null. Example: "3.4.1"
            // becomes "341" and returns 341, while "3.4-beta" throws NumberFormatException, prints
            // the stack trace and falls through to 0.
            if (latest_android_app_version == null) return 0;
            try {
                return Integer.parseInt(latest_android_app_version.replaceAll("\\.", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ten values go in this order, with the float seventh. The constructor reads them in
            // the same sequence, so any added field must go in the same place on both sides.
            dest.writeString(this.appId);
            dest.writeInt(this.launchCountBeforeRating);
            dest.writeInt(this.pageSize);
            dest.writeInt(this.homeDestinationsCount);
            dest.writeInt(this.homePlaylistsCount);
            dest.writeInt(this.searchPlaylistsCount);
            // The only float in the sequence. readFloat must sit in the same position in the
            // constructor, or the ints after it would be misread.
            dest.writeFloat(this.jpegSendQuality);
            dest.writeInt(this.userRefreshRate);
            dest.writeInt(this.geolocRadius);
            dest.writeString(this.latest_android_app_version);
        }

        public AppSettings() {
        }

        protected AppSettings(Parcel in) {
            this.appId = in.readString();
            this.launchCountBeforeRating = in.readInt();
            this.pageSize = in.readInt();
            this.homeDestinationsCount = in.readInt();
            this.homePlaylistsCount = in.readInt();
            this.searchPlaylistsCount = in.readInt();
            this.jpegSendQuality = in.readFloat();
            this.userRefreshRate = in.readInt();
            this.geolocRadius = in.readInt();
            this.latest_android_app_version = in.readString();
        }

        public static final Creator<AppSettings> CREATOR = new Creator<AppSettings>() {
            @Override
            public AppSettings createFromParcel(Parcel source) {
                return new AppSettings(source);
            }

            @Override
            public AppSettings[] newArray(int size) {
                return new AppSettings[size];
            }
        };
    }

    /**
     * Two int limits for meals. A field missing from the JSON stays 0.
     */
    public static class MealsConditions implements Parcelable {
        @Expose
        @SerializedName("max_guests")
        public int maxGuests;

        @Expose
        @SerializedName("payment_hours_delay")
        public int paymentHoursDelay;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.maxGuests);
            dest.writeInt(this.paymentHoursDelay);
        }

        public MealsConditions() {
        }

        protected MealsConditions(Parcel in) {
            this.maxGuests = in.readInt();
            this.paymentHoursDelay = in.readInt();
        }

        public static final Creator<MealsConditions> CREATOR = new Creator<MealsConditions>() {
            @Override
            public MealsConditions createFromParcel(Parcel source) {
                return new MealsConditions(source);
            }

            @Override
            public MealsConditions[] newArray(int size) {
                return new MealsConditions[size];
            }
        };
    }

    /**
     * Inside Init this nested class hides java.util.Map, which is why StaticLists spells the
     * interface out in full.
     */
    public static class Map implements Parcelable {
        @Expose
        @SerializedName("zoom_level")
        public int zoomLevel;

        @Expose
        @SerializedName("radius")
        public int radius;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.zoomLevel);
            dest.writeInt(this.radius);
        }

        public Map() {
        }

        protected Map(Parcel in) {
            this.zoomLevel = in.readInt();
            this.radius = in.readInt();
        }

        public static final Creator<Map> CREATOR = new Creator<Map>() {
            @Override
            public Map createFromParcel(Parcel source) {
                return new Map(source);
            }

            @Override
            public Map[] newArray(int size) {
                return new Map[size];
            }
        };
    }

    public Init() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes each group's class name before its content, so the reader can
        // locate that class's CREATOR. The eight writes here must keep the same order as the eight
        // reads in the constructor.
        dest.writeParcelable(this.map, flags);
        dest.writeParcelable(this.mealsConditions, flags);
        dest.writeParcelable(this.webPagesUrl, flags);
        dest.writeParcelable(this.thirdPartyIds, flags);
        dest.writeParcelable(this.appSettings, flags);
        dest.writeParcelable(this.siteSettings, flags);
        dest.writeParcelable(this.geofencing, flags);
        dest.writeParcelable(this.staticLists, flags);
    }

    protected Init(Parcel in) {
        // Each readParcelable uses the given class loader to resolve the class name written by
        // writeToParcel. The reads go in the same order as the writes above.
        this.map = in.readParcelable(Map.class.getClassLoader());
        this.mealsConditions = in.readParcelable(MealsConditions.class.getClassLoader());
        this.webPagesUrl = in.readParcelable(WebPagesUrl.class.getClassLoader());
        this.thirdPartyIds = in.readParcelable(ThirdPartyIds.class.getClassLoader());
        this.appSettings = in.readParcelable(AppSettings.class.getClassLoader());
        this.siteSettings = in.readParcelable(SiteSettings.class.getClassLoader());
        this.geofencing = in.readParcelable(Geofencing.class.getClassLoader());
        // Eighth read, matching the eighth write, which is staticLists.
        this.staticLists = in.readParcelable(Geofencing.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild an Init from a Parcel, and newArray when it needs
     * a typed array of them.
     */
    public static final Parcelable.Creator<Init> CREATOR = new Parcelable.Creator<Init>() {
        @Override
        public Init createFromParcel(Parcel source) {
            return new Init(source);
        }

        @Override
        public Init[] newArray(int size) {
            return new Init[size];
        }
    };
}
