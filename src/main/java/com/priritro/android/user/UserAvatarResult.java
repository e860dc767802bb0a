/*
 * Gson response model listing the File entries read from the JSON key "files".
 */
package com.priritro.android.user;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.priritro.android.models.File;

import java.util.ArrayList;

@Keep
public class UserAvatarResult {

	@Expose
	@SerializedName("files")
	public ArrayList<File> files;
}
