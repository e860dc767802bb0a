/*
 * Models a booking request that Gson reads from JSON, mostly as ids and raw timestamp strings, and
 * classifies it. getType uses date and privatizedAt to pick an information, date or private
 * request. getStatus checks the cancel, approve and expire fields in priority order.
 * getStatusTranslated turns that status, or else the type, into a localized label. isPending
 * checks its fields separately from getStatus.
 */
package com.priritro.android.booking

import android.content.Context
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.R
import com.priritro.android.data.ApiUtils
import com.priritro.android.event.EventLight
import com.priritro.android.user.User
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
data class RequestData(
  @SerializedName("id")
  @Expose
  val id: Long,

  @SerializedName("user_id")
  @Expose
  val userId: Long,

  @SerializedName("user")
  @Expose
  val user: User? = null,

  @SerializedName("conversation_id")
  @Expose
  val conversationId: Long,

  @SerializedName("event_id")
  @Expose
  val eventId: Long,

  @SerializedName("event")
  @Expose
  val event: EventLight? = null,

  @SerializedName("body")
  @Expose
  val body: String? = null,

  @SerializedName("origination")
  @Expose
  val origin: String?,

  @SerializedName("additional_info")
  @Expose
  val additionalInfo: String? = null,

  @SerializedName("date")
  @Expose
  val date: String? = null,

  @SerializedName("seats")
  @Expose
  val seats: Int? = null,

  @SerializedName("occasion")
  @Expose
  val occasion: String? = null,

  @SerializedName("begins_at")
  @Expose
  val beginsAt: String? = null,

  @SerializedName("privatized_at")
  @Expose
  val privatizedAt: String? = null,

  @SerializedName("approved_at")
  @Expose
  val approvedAt: String? = null,

  @SerializedName("canceled_at")
  @Expose
  val canceledAt: String? = null,

  @SerializedName("canceled_by")
  @Expose
  val canceledBy: Long? = null,

  @SerializedName("expired_at")
  @Expose
  val expiredAt: String? = null,

  @SerializedName("created_at")
  @Expose
  val createdAt: String? = null,

  @SerializedName("updated_at")
  @Expose
  val updatedAt: String? = null,

  @SerializedName("invite_token")
  @Expose
  val inviteToken: String? = null): Parcelable {
    // The date string is parsed again on every read, and the result is not stored, so it is
    // neither parcelled nor part of equality.
    val parsedDate: Date?
      get() = ApiUtils.parseDate(this.date)

    fun getType(): RequestType {
      return when {
        // For example, date set and privatizedAt null gives REQUEST_DATE.
        this.date != null && this.privatizedAt == null -> RequestType.REQUEST_DATE
        // Without a date, privatizedAt is ignored and the request falls through to
        // REQUEST_INFORMATION.
        this.date != null && this.privatizedAt != null -> RequestType.REQUEST_PRIVATE
        else -> RequestType.REQUEST_INFORMATION
      }
    }

  // Falls back to the request type label when no status applies
  fun getStatusTranslated(context: Context) =
      when (this.getStatus()) {
        RequestStatus.REQUEST_CANCELED_BY_GUEST -> context.getString(R.string.booking_status_canceled_by_guest)
        RequestStatus.REQUEST_CANCELED_BY_HOST -> context.getString(R.string.booking_status_canceled_by_host)
        RequestStatus.REQUEST_APPROVED_BY_HOST -> context.getString(R.string.booking_host_status_waiting_confirm)
        RequestStatus.REQUEST_EXPIRED -> context.getString(R.string.request_expired)
        else -> null
      } ?:
      when (this.getType()) {
        RequestType.REQUEST_DATE -> context.getString(R.string.message_status_pending_request)
        // An information request with no status yields an empty string, so the result is never
        // null.
        RequestType.REQUEST_PRIVATE -> context.getString(R.string.private_event_tag)
        else -> ""
      }

    // Cancellation is checked before approval, so an approved and then canceled request reports as
    // canceled, and approval beats expiry.
    fun getStatus(): RequestStatus?  =
      when {
        // A guest cancel needs canceledBy to equal the requester's userId, for example userId 7
        // and canceledBy 7.
        this.canceledAt != null && this.canceledBy != null && this.canceledBy == this.userId -> RequestStatus.REQUEST_CANCELED_BY_GUEST
        // Any other canceller, or a null canceledBy, counts as the host; for example, userId 7
        // with canceledBy 3 gives REQUEST_CANCELED_BY_HOST.
        this.canceledAt != null && (this.canceledBy == null || this.canceledBy != this.userId) -> RequestStatus.REQUEST_CANCELED_BY_HOST
        this.approvedAt != null -> RequestStatus.REQUEST_APPROVED_BY_HOST
        this.expiredAt != null -> RequestStatus.REQUEST_EXPIRED
        else -> null
      }

  // Approval is not checked, so an approved request stays pending, while canceledBy set without
  // canceledAt already makes it not pending.
  fun isPending(): Boolean =
      this.canceledAt == null && this.canceledBy == null && this.expiredAt == null

  enum class RequestStatus {
    REQUEST_CANCELED_BY_GUEST, REQUEST_CANCELED_BY_HOST, REQUEST_APPROVED_BY_HOST, REQUEST_EXPIRED
  }

  enum class RequestType {
    REQUEST_INFORMATION, REQUEST_DATE, REQUEST_PRIVATE
  }

}
