package com.priritro.android.user

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.priritro.android.connection.LoginService
import com.priritro.android.models.Currency

/**
 * With a null user every profile field stays null, and only place and newsletter are set.
 */
@Keep
class UserBody(user : UserLight?,
               @SerializedName("place") @Expose private var place: LoginService.RegisterBody.Place? = null,
               @SerializedName("newsletter") @Expose private var newsletter: Boolean? = null) {

    @SerializedName("civility") @Expose private var civility: String? = null
    @SerializedName("firstname") @Expose private var firstname: String? = null
    @SerializedName("lastname") @Expose private var lastname: String? = null
    @SerializedName("birth_date") @Expose private var birthdate: String? = null
    @SerializedName("email") @Expose private var email: String? = null
    @SerializedName("phone") @Expose private var phone: String? = null
    @SerializedName("currency") @Expose private var currency: Currency? = null

    /**
     * Empty strings become null, so blank profile values are treated the same as absent ones.
     */
    init {
        user?.let {
            civility = if (it.civility.isNullOrEmpty()) null else it.civility
            firstname = if (it.firstname.isNullOrEmpty()) null else it.firstname
            lastname = if (it.lastname.isNullOrEmpty()) null else it.lastname
            birthdate = if (it.birthDate.isNullOrEmpty()) null else it.birthDate
            email = if (it.email.isNullOrEmpty()) null else it.email
            phone = if (it.phone.isNullOrEmpty()) null else it.phone
            currency = it.currency
        }
    }
}
