/*
 * Wraps the authentication endpoints: static methods log in by email, Facebook, WeChat, Weibo or
 * Google and request a password renewal, and an instance method registers an account. Each login
 * method gets its proxy from loginApi() and chains a doOnSuccess that writes the returned token to
 * TokenStore before subscribers receive the result. The nested classes are the JSON bodies and
 * responses Gson maps by field name, plus LoginResult, which can also be written to and read from
 * a Parcel.
 */
package com.priritro.android.connection;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.R;
import com.priritro.android.PriritroApplication;
import com.priritro.android.user.UserLight;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LoginService {

    /**
     * Fields are matched to the error JSON by name, including the snake_case localized_message.
     */
    @Keep
    public static class ErrorResult {
        public int status;
        public String message;
        public String localized_message;
    }

    @Keep
    public static class LoginResult implements Parcelable {

        public String token;
        public UserLight user;
        public boolean created;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes user, token and created in that order; the Parcel constructor must read them back
         * in the same order, or each field would read another field's bytes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.user, flags);
            dest.writeString(this.token);
            // The boolean is stored as one byte, 1 for true and 0 for false; reading treats any
            // non-zero byte as true.
            dest.writeByte(this.created ? (byte) 1 : (byte) 0);
        }

        public LoginResult() {
        }

        protected LoginResult(Parcel in) {
            // The UserLight class loader is passed so the nested parcelable can be instantiated
            // while unmarshalling.
            this.user = in.readParcelable(UserLight.class.getClassLoader());
            this.token = in.readString();
            this.created = in.readByte() != 0;
        }

        /**
         * Android looks up this static field by name when recreating a LoginResult from a Parcel,
         * so it must stay public, static, final and named CREATOR.
         */
        public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
            @Override
            public LoginResult createFromParcel(Parcel source) {
                return new LoginResult(source);
            }

            @Override
            public LoginResult[] newArray(int size) {
                return new LoginResult[size];
            }
        };
    }

    @Keep
    public static class EmailBody {
        public EmailBody(String email){
            this.email = email;
        }
        public String email;
    }

    @Keep
    public static class LoginBody {
        public String email;
        public String password;

        public LoginBody(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    @Keep
    public static class LoginFacebookBody {
        public String email;
        public String access_token;

        public LoginFacebookBody(String email, String access_token) {
            this.email = email;
            this.access_token = access_token;
        }
    }

    /**
     * Google login sends only the access token, with no email field.
     */
    @Keep
    public static class LoginGoogleBody {

        @SerializedName("access_token")
        @Expose
        public String access_token;

        public LoginGoogleBody(String access_token) {
            this.access_token = access_token;
        }
    }

    /**
     * Common shape of the WeChat and Weibo bodies: both subclasses only forward to this
     * constructor, and Gson includes inherited fields, so both send the same email and
     * access_token keys.
     */
    @Keep
    public abstract static class SocialLoginBody {
        public final String access_token;
        public final String email;

        public SocialLoginBody(String email, String access_token){
            this.email = email;
            this.access_token = access_token;
        }
    }

    @Keep
    public static class WeiboLoginBody extends SocialLoginBody{

        public WeiboLoginBody(String email, String access_token) {
            super(email, access_token);
        }
    }

    @Keep
    public static class WeChatLoginBody extends SocialLoginBody{
        public WeChatLoginBody(String email, String access_token) {
            super(email, access_token);
        }
    }

    /**
     * Every login route and register decode a LoginResult; password_renewal returns Call<Void>, so
     * there is no response body to decode.
     */
    public interface LoginApi {
        @POST("login")
        Single<LoginResult> login(@Body LoginBody loginBody);

        @POST("login/facebook")
        Single<LoginResult> loginFacebook(@Body LoginFacebookBody loginFacebookBody);


        @POST("login/wechat_new")
        Single<LoginResult> loginWeChat(@Body WeChatLoginBody loginWeChatBody);

        @POST("login/weibo")
        Single<LoginResult> loginWeibo(@Body WeiboLoginBody loginWeiboBody);


        @POST("login/google")
        Single<LoginResult> loginGoogle(@Body LoginGoogleBody loginGoogleBody);

        @POST("register")
        Single<LoginResult> registerAccount(@Body RegisterBody registerBody);


        @POST("password_renewal")
        Call<Void> requestPasswordRenewal(@Body EmailBody emailBody);
    }

    /**
     * The token is saved inside the Single, so it is written only when someone subscribes and the
     * request succeeds; an error passes downstream without touching TokenStore.
     */
    public static Single<LoginResult> loginWithEmail(String email, String password) {
        LoginService.LoginBody loginBody = new LoginService.LoginBody(email, password);
        return loginApi().login(loginBody).doOnSuccess(new io.reactivex.functions.Consumer<LoginResult>() {
            @Override
            public void accept(LoginResult loginResult) throws Exception {
                TokenStore.saveToken(PriritroApplication.getInstanceOrThrow(), loginResult.token);
            }
        });
    }

    /**
     * Same token-saving flow as loginWithEmail; only the endpoint and body type differ.
     */
    public static Single<LoginResult> loginWithFacebook(String email, String accessToken) {
        LoginService.LoginFacebookBody loginFacebookBody = new LoginService.LoginFacebookBody(email, accessToken);
        return loginApi().loginFacebook(loginFacebookBody).doOnSuccess(new io.reactivex.functions.Consumer<LoginResult>() {
            @Override
            public void accept(LoginResult loginResult) throws Exception {
                TokenStore.saveToken(PriritroApplication.getInstanceOrThrow(), loginResult.token);
            }
        });
    }

    /**
     * Same flow again, posting to login/wechat_new with the shared social body shape.
     */
    public static Single<LoginResult> loginWithWeChat(String email, String accessToken) {
        LoginService.WeChatLoginBody loginWeChatBody = new LoginService.WeChatLoginBody(email, accessToken);
        return loginApi().loginWeChat(loginWeChatBody).doOnSuccess(new io.reactivex.functions.Consumer<LoginResult>() {
            @Override
            public void accept(LoginResult loginResult) throws Exception {
                TokenStore.saveToken(PriritroApplication.getInstanceOrThrow(), loginResult.token);
            }
        });
    }
    /**
     * Same flow, posting to login/weibo.
     */
    public static Single<LoginResult> loginWithWeibo(String email, String accessToken) {
        LoginService.WeiboLoginBody loginWeiboBody = new LoginService.WeiboLoginBody(email, accessToken);
        return loginApi().loginWeibo(loginWeiboBody).doOnSuccess(new io.reactivex.functions.Consumer<LoginResult>() {
            @Override
            public void accept(LoginResult loginResult) throws Exception {
                TokenStore.saveToken(PriritroApplication.getInstanceOrThrow(), loginResult.token);
            }

        });
    }

    /**
     * Reads the base URL from the application on every call and creates a fresh LoginApi proxy
     * from the Rx Retrofit that ApiClient returns for it.
     */
    private static LoginApi loginApi() {
        return com.priritro.android.data.ApiClient.getRxRetrofit(PriritroApplication.getInstanceOrThrow().getBaseUrl()).create(LoginApi.class);
    }


    /**
     * The only social login without an email argument; the token is still saved on success.
     */
    public static Single<LoginResult> loginWithGoogle(String accessToken) {
        LoginService.LoginGoogleBody loginBody = new LoginService.LoginGoogleBody(accessToken);
        return loginApi().loginGoogle(loginBody).doOnSuccess(new io.reactivex.functions.Consumer<LoginResult>() {
            @Override
            public void accept(LoginResult loginResult) throws Exception {
                TokenStore.saveToken(PriritroApplication.getInstanceOrThrow(), loginResult.token);
            }

        });

    }

    @Keep
    public static class RegisterBody {

        /**
         * The parameters map onto differently named fields: pass is stored as password and gender
         * as civility, so the JSON keys are password and civility.
         */
        public RegisterBody(  String language_code,
                              boolean tos,
                              String pass,
                              String gender,
                              String firstname,
                              String lastname,
                              Place place,
                              boolean newsletter,
                              String email,
                              String affiliation_code){
            this.language_code = language_code;
            this.tos = tos;
            this.password = pass;
            this.civility = gender;
            this.lastname = lastname;
            this.place = place;
            this.newsletter = newsletter;
            this.email = email;
            this.firstname = firstname;
            this.affiliation_code = affiliation_code;
        }

        @Keep
        public static class Place {
            /**
             * lat and lng are boxed Doubles, so a place without coordinates can leave them null.
             */
            public Place(final String google_place_id, final Double lat, final Double lng,
                           final String locality, final String country, final String country_iso) {
                this.google_place_id = google_place_id;
                this.lat = lat;
                this.lng = lng;
                this.locality = locality;
                this.country = country;
                this.country_iso = country_iso;
            }

            public final String google_place_id;
            public final Double lat;
            public final Double lng;
            public final String locality;
            public final String country;
            public final String country_iso;

        }
        public String email;
        public String firstname;
        public boolean newsletter;
        public Place place;
        public String lastname;
        public String civility;
        public String password;
        public boolean tos;
        public String language_code;
        public String affiliation_code;
    }

    /**
     * Uses the plain Retrofit from getRetrofit rather than the Rx one, to match the Call return
     * type, and enqueues at once; the outcome arrives on cb.
     */
    public static void requestPasswordRenewal(final Callback<Void> cb, final String email) {
        final Retrofit retrofit = com.priritro.android.data.ApiClient.getRetrofit(PriritroApplication.getInstanceOrThrow().getBaseUrl());
        retrofit.create(LoginService.LoginApi.class).requestPasswordRenewal(new EmailBody(email)).enqueue(cb);
    }

    @Keep
    public static class AccountExist {

        @SerializedName("facebook_id")
        @Expose
        public String facebookId;
        @SerializedName("google_id")
        @Expose
        public String googleId;


    }

    /**
     * Holds the base URL read once in the constructor; register builds its Retrofit from this
     * value, so a later base URL change does not reach an existing instance.
     */
    private String sessionToken;
    public LoginService(){
        sessionToken= PriritroApplication.getInstanceOrThrow().getBaseUrl();
    }
    /**
     * ctx supplies the language_code string resource sent with the request. Unlike the static
     * login methods, this one does not write the returned token to TokenStore.
     */
    public Single<LoginResult> register(   Context ctx,
                                               String gender,
                                               String firstname,
                                               String lastname,
                                               RegisterBody.Place place,
                                               String email,
                                               String password,
                                               boolean newsletter,
                                               boolean tos,
                                               String affiliationCode) {
        final Retrofit retrofit = com.priritro.android.data.ApiClient.getRxRetrofit(sessionToken);
        // Arguments follow RegisterBody's constructor order, which differs from this method's
        // parameter order, so take care when adding or reordering fields.
        return retrofit.create(LoginService.LoginApi.class).registerAccount( new RegisterBody(
                ctx.getString(R.string.language_code),
                tos,
                password,
                gender,
                firstname,
                lastname,
                place,
                newsletter,
                email,
                affiliationCode));

    }
}
