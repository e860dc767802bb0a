/*
 * Wraps the booking REST endpoints: each static method builds a Retrofit instance, creates a
 * BookingApi proxy from it and sends a request to list, create, update, confirm, accept, cancel or
 * review a booking. The enums turn status and role choices into the query strings the list request
 * carries, and the nested body classes are serialized by Gson into request JSON. BookingBody does
 * the main translation, copying a BookingRequest into wire fields. Most methods return an RxJava
 * Single that does nothing until subscribed, while the two review methods enqueue a Retrofit Call
 * at once and report through the given callback.
 */
package com.priritro.android.booking;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.PriritroApplication;
import com.priritro.android.data.ApiClient;
import com.priritro.android.data.ApiUtils;
import com.priritro.android.event.search.filters.cuisine.FoodFilter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class BookingService {


    /**
     * Each constant carries the lowercase string sent as the status query parameter; fetchBookings
     * sends apiValue rather than name(), so renaming a constant does not change the request.
     */
    public enum BookingStatus{
        CONFIRMED("confirmed"),
        DEMANDED("demanded"),
        PASSED("passed")

        ;

        public final String apiValue;

        BookingStatus(String apiValue) {
            this.apiValue = apiValue;
        }
    }

    /**
     * Sent as the type query parameter of the listing request, through apiValue.
     */
    public enum BookingRole{
        GUEST("guest"),
        HOST("host")
        ;
        public final String apiValue;

        BookingRole(String apiValue) {
            this.apiValue = apiValue;
        }
    }

    /**
     * Paths are relative to the base URL of whichever Retrofit instance creates the proxy. Several
     * methods share a verb and path: postBooking and postNewBooking both POST bookings, and
     * updateBooking, confirmBooking and acceptBooking all PUT bookings/{id}, differing only in the
     * body sent.
     */
    public interface BookingApi {
        /**
         * Returns a plain Call rather than a Single, so the caller must enqueue or execute it; the
         * review methods below pass the booking id as the path id.
         */
        @POST("bookings/{id}/reviews")
        Call<NewBookingResult> postReview(@Path("id") long event_id, @Body BookingReviewBody body);

        /**
         * offset and size are sent exactly as given, so the caller of fetchBookings keeps the
         * paging position.
         */
        @GET("bookings")
        Single<BookingsResult> listBookings(@Query("status") String status,
                                                  @Query("type") String type,
                                                  @Query("offset") int offset,
                                                  @Query("size") int size);


        @POST("bookings")
        Single<NewBookingResult> postBooking(@Body BookingBody body);

        @POST("bookings")
        Single<NewBookingResult> postNewBooking(@Body CreateBookingBody body);


        @PUT("bookings/{id}")
        Single<NewBookingResult> updateBooking(@Path("id") long id, @Body BookingBody body);

        @PUT("bookings/{id}")
        Single<NewBookingResult> confirmBooking(@Path("id") long id, @Body ConfirmBookingBody body);

        @PUT("bookings/{id}")
        Single<NewBookingResult> acceptBooking(@Path("id") long id, @Body EmptyBody body);

        @DELETE("bookings/{id}")
        Single<NewBookingResult> deleteBooking(@Path("id") long id);

    }

    /**
     * Gives acceptBooking a body to send with its PUT; Gson turns this field-less class into an
     * empty JSON object.
     */
    public static class EmptyBody{}

    @Keep
    public class BookingsResult{
        public int offset;
        public int total;
        public int size;
        public List<BookingEvent> bookings;
    }

    public static class CreateBookingBody{
        public CreateBookingBody(long event_id, String event_name){

        }
    }

    @Keep
    public static class ConfirmBookingBody{

        /**
         * The date string is sent as the caller passed it; unlike BookingBody, nothing formats it
         * here.
         */
        String date;
        public ConfirmBookingBody(String date){
            this.date = date;
        }
    }

    public static class BookingBody{
        @SerializedName("total_price")
        @Expose
        public long total_price;

        @SerializedName("phone")
        @Expose
        public String phone;

        @SerializedName("event_id")
        @Expose
        public long event_id;

        @SerializedName("payment_method_id")
        @Expose
        public String paymentMethodId;

        @SerializedName("save_payment_method")
        @Expose
        public boolean savePaymentMethod = false;


        @SerializedName("body")
        @Expose
        public String body;

        @SerializedName("promo_code")
        @Expose
        public String promo_code;

        @SerializedName("seats")
        @Expose
        public int seats;

        /**
         * Boxed so it can stay null when the request has no request id.
         */
        @SerializedName("request_id")
        @Expose
        public Long request_id;

        @SerializedName("date")
        @Expose
        public String date;

        @SerializedName("conversation_id")
        @Expose
        public Long conversation_id;

        @SerializedName("additional_info")
        @Expose
        public String additional_info;


        @SerializedName("invite_token")
        @Expose
        public String inviteToken;

        /**
         * Copies the request into wire fields in one pass; getEvent() must not be null, since its
         * id is read unconditionally.
         */
        public BookingBody(BookingRequest bookingRequest){
            this.total_price = bookingRequest.getTotalPrice();
            this.phone = bookingRequest.getPhone();
            this.event_id = bookingRequest.getEvent().getId();
            this.paymentMethodId = bookingRequest.getPaymentMethodId();
            this.savePaymentMethod = bookingRequest.getSavePaymentMethod();
            this.body = bookingRequest.getMessage();
            this.promo_code = bookingRequest.getPromoCode();
            this.seats = bookingRequest.getNbGuests();
            this.request_id   = bookingRequest.getRequest_id();
            // With no selected date, date stays null; otherwise it is formatted with the shared
            // ApiUtils.DATE_FORMAT.
            if(bookingRequest.getDateSelected()!=null){
                this.date = ApiUtils.DATE_FORMAT.format(bookingRequest.getDateSelected().date);
            }
            // Zero or negative ids count as no conversation, so conversation_id stays null instead
            // of holding 0.
            if(bookingRequest.getConversationId()>0) {
                this.conversation_id = bookingRequest.getConversationId();
            }
            // The profiles are copied into a new ArrayList before flattening; getDietProfiles()
            // must not return null, because the ArrayList constructor throws on a null collection.
            this.additional_info = convertToAdditionalInfo(new ArrayList<DietProfile>(bookingRequest.getDietProfiles()));
            this.inviteToken = bookingRequest.getInviteToken();
        }

        /**
         * Flattens profiles to one line per profile, name then colon then diet titles joined by
         * commas, with lines joined by newlines. Example: profile P1 with diets titled A and B,
         * then P2 with none, gives "P1: A, B\nP2: ". Each diet is cast to FoodFilter to read its
         * title, so any other element type throws ClassCastException.
         */
        private String convertToAdditionalInfo(ArrayList<DietProfile> dietProfiles) {
            StringBuilder text = new StringBuilder("");
            for (int i = 0; i < dietProfiles.size(); i++) {
                if (i > 0) text.append("\n");
                text.append(dietProfiles.get(i).getName()).append(": ");
                for (int j = 0; j < dietProfiles.get(i).getDiets().size(); j++) {
                    if (j > 0) text.append(", ");
                    text.append(((FoodFilter)dietProfiles.get(i).getDiets().get(j)).title);
                }
            }
            // An empty profile list leaves the builder empty, so null is returned and
            // additional_info stays unset.
            return text.length() > 0 ? text.toString() : null;
        }

    }


    /**
     * Response type of every BookingApi method except listBookings; client_secret is mapped to
     * clientSecret, while booking is matched by its field name.
     */
    @Keep
    public class NewBookingResult{
        public BookingEvent booking;

        @SerializedName("client_secret")
        public String clientSecret;
    }

    /**
     * One score for one rating criterion; being private, it is only created through
     * BookingReviewBody.addRating.
     */
    private static class BookingReviewRatingBody {
        public BookingReviewRatingBody(int score, long criterion_id){
            this.score = score;
            this.criterion_id = criterion_id;
        }
        @SerializedName("score")
        @Expose
        public int score;
        @SerializedName("criterion_id")
        @Expose
        public long criterion_id;
    }

    /**
     * Starts with an empty ratings list that the review methods fill through addRating before
     * sending; ratings serialize in the order they were added.
     */
    public static class BookingReviewBody {
        public BookingReviewBody(long booking_id, String body){
            this.booking_id = booking_id;
            this.ratings = new ArrayList<>();
            this.body = body;
        }
        public void addRating(int score, long criterion_id) {
            ratings.add(new BookingReviewRatingBody(score, criterion_id));
        }
        @SerializedName("booking_id")
        @Expose
        public long booking_id;
        @SerializedName("ratings")
        @Expose
        public ArrayList<BookingReviewRatingBody> ratings;
        @SerializedName("body")
        @Expose
        public String body;
    }

    /**
     * status and bookingRole must not be null, since their apiValue is read directly; a new
     * BookingApi proxy is created from the default Retrofit on every call.
     */
    public static Single<BookingsResult> fetchBookings(BookingStatus status, BookingRole bookingRole, int offset, int pageSize){
        final Retrofit retrofit = ApiClient.getDefaultRetrofit();
        final BookingApi service = retrofit.create(BookingApi.class);
        return service.listBookings(status.apiValue, bookingRole.apiValue, offset, pageSize);
    }

    /**
     * Posts to the same bookings endpoint as the create branch of saveBooking, but with a
     * CreateBookingBody instead of a BookingBody.
     */
    public static Single<NewBookingResult> createBooking(long eventId, String eventName){

        final Retrofit retrofit = ApiClient.getDefaultRetrofit();
        final BookingApi service = retrofit.create(BookingApi.class);
        return service.postNewBooking(new BookingService.CreateBookingBody(eventId, eventName));

    }
    /**
     * A positive booking id means the booking exists and is updated with PUT bookings/{id}; zero
     * or negative creates one with POST. Example: id 42 goes to updateBooking(42, ...), id 0 to
     * postBooking. Both branches send the same BookingBody.
     */
    public static Single<NewBookingResult> saveBooking(BookingRequest bookingRequest) {
        final Retrofit retrofit = ApiClient.getDefaultRetrofit();
        final BookingApi service = retrofit.create(BookingApi.class);
        if(bookingRequest.getBookingId()>0){
            return service.updateBooking(bookingRequest.getBookingId(), new BookingService.BookingBody(bookingRequest));
        }else{
            return service.postBooking(new BookingService.BookingBody(bookingRequest));
        }
    }
    /**
     * Accepts the booking held in an earlier result by its id; newbooking.booking must not be
     * null.
     */
    public static Single<NewBookingResult> confirmInvite(NewBookingResult newbooking) {
        final Retrofit retrofit = ApiClient.getDefaultRetrofit();
        final BookingApi service = retrofit.create(BookingApi.class);
        newbooking.booking.getInviteToken();
        return service.acceptBooking(newbooking.booking.getId(), new BookingService.EmptyBody() );
    }

    /**
     * Sends DELETE bookings/{id}; the response is still decoded as a NewBookingResult.
     */
    public static Single<NewBookingResult> cancelBooking(long bookingId){
        final Retrofit retrofit = ApiClient.getDefaultRetrofit();
        final BookingApi service = retrofit.create(BookingApi.class);
        return service.deleteBooking(bookingId);
    }



    /**
     * Shares the PUT bookings/{id} endpoint with updateBooking but sends only the date.
     */
    public static Single<NewBookingResult> confirmBooking(long bookingid, String date) {
        final Retrofit retrofit = ApiClient.getDefaultRetrofit();
        final BookingApi service = retrofit.create(BookingApi.class);
        return service.confirmBooking(bookingid, new ConfirmBookingBody(date));
    }

    /**
     * Builds Retrofit from the application's base URL and enqueues at once, so the outcome arrives
     * on cb instead of through a Single. The criterion ids are fixed here: nbStars goes with
     * criterion 4 and nbStars1 with criterion 5.
     */
    public static void submitReview(Callback<NewBookingResult> cb, long bookingId, int nbStars, int nbStars1, String review){
        final Retrofit retrofit = ApiClient.getRetrofit(PriritroApplication.getInstanceOrThrow().getBaseUrl());
        final BookingApi service = retrofit.create(BookingApi.class);
        BookingReviewBody bookingReviewBody = new BookingReviewBody(bookingId, review);
        bookingReviewBody.addRating(nbStars, 4);
        bookingReviewBody.addRating(nbStars1, 5);
        service.postReview(bookingId, bookingReviewBody).enqueue(cb);
    }

    /**
     * Same flow as submitReview with three ratings: nbStars, nbStars1 and nbStars2 go with
     * criterion ids 1, 2 and 3 in that order.
     */
    public static void submitDetailedReview(Callback<NewBookingResult> cb, long bookingId,
                                            int nbStars, int nbStars1, int nbStars2, String review) {
        final Retrofit retrofit = ApiClient.getRetrofit(PriritroApplication.getInstanceOrThrow().getBaseUrl());
        final BookingApi service = retrofit.create(BookingApi.class);
        BookingReviewBody bookingReviewBody = new BookingReviewBody(bookingId, review);
        bookingReviewBody.addRating(nbStars, 1);
        bookingReviewBody.addRating(nbStars1, 2);
        bookingReviewBody.addRating(nbStars2, 3);
        service.postReview(bookingId, bookingReviewBody).enqueue(cb);
    }
}
