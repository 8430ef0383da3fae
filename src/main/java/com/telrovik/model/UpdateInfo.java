/*
 * Carries one update feed entry; toString joins versionName, downloadUrl and forceUpdate with
 * commas and prints null for unset text fields.
 */
package com.telrovik.model;

public final class UpdateInfo {
	public String downloadUrl;
	public String versionName;
    public boolean forceUpdate = false;

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(versionName).append(",");
        stringBuilder.append(downloadUrl).append(",");
        stringBuilder.append(forceUpdate);
        return stringBuilder.toString();
    }
}
