/*
 * Describes one app version record as strings: name, path, version text, update time, explanation
 * and a separate download URL. It implements Parcelable so it can move between Android components.
 * writeToParcel and CREATOR carry all six fields as one positional string sequence with no names.
 */
package com.lorlaro.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本更新Model
 */
public class VersionDetail implements Parcelable {

	private String appExplain;

	private String appName;

	private String appPath;

	private String appVersion;

	private String uptime;
	
	/**
	 * appPathUrl is a separate field from appPath, and nothing in this class derives one from the
	 * other; it is parceled last.
	 */
	private String appPathUrl;
	
	public String getAppExplain() {
		return appExplain;
	}

	public void setAppExplain(String appExplain) {
		this.appExplain = appExplain;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getAppPath() {
		return this.appPath;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public String getUptime() {
		return this.uptime;
	}

	@Override
	public int describeContents() {
		// Zero because only strings are written, with no file descriptors.
		return 0;
	}
	 /**
	  * Reads the six fields in the same order writeToParcel writes them: name, path, version,
	  * uptime, explanation, then download URL. Changing one side without the other scrambles
	  * every field.
	  */
	 public static final Parcelable.Creator<VersionDetail> CREATOR = new Parcelable.Creator<VersionDetail>() {

			@Override
			public VersionDetail createFromParcel(Parcel source) {
				// Fields are assigned directly after the no-argument constructor, so setters do
				// not run while unparceling.
				VersionDetail versionDetail = new VersionDetail();
				versionDetail.appName = source.readString();
				versionDetail.appPath = source.readString();
				versionDetail.appVersion = source.readString();
				versionDetail.uptime = source.readString();
				versionDetail.appExplain = source.readString();
				versionDetail.appPathUrl = source.readString();
				return versionDetail;
			}

			@Override
			public VersionDetail[] newArray(int size) {
				return new VersionDetail[size];
			}

		};

		public String getAppPathUrl() {
			return appPathUrl;
		}

		public void setAppPathUrl(String appPathUrl) {
			this.appPathUrl = appPathUrl;
		}

		/**
		 * Null fields are written too, and readString returns them as null, so an unset appPathUrl
		 * comes back null rather than empty.
		 */
		@Override
		public void writeToParcel(Parcel p, int flags) {
			p.writeString(appName);
			p.writeString(appPath);
			p.writeString(appVersion);
			p.writeString(uptime);
			p.writeString(appExplain);
			p.writeString(appPathUrl);
		}
}
