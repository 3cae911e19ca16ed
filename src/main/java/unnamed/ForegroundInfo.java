/*
 * Value object tying a notification id and a foreground service type to a Notification. Equality,
 * hashing and the text form are all built from these three fields.
 */
package unnamed;

import android.app.Notification;

public final class ForegroundInfo {
    public final int foregroundServiceType;
    public final int notificationId;
    public final Notification notification;

    public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
        this.notificationId = notificationId;
        this.notification = notification;
        this.foregroundServiceType = foregroundServiceType;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null) {
            // Requires exactly the same runtime class, so only ForegroundInfo instances can
            // compare equal.
            if (ForegroundInfo.class == object.getClass()) {
                ForegroundInfo foregroundInfo = (ForegroundInfo) object;
                if (this.notificationId == foregroundInfo.notificationId && this.foregroundServiceType == foregroundInfo.foregroundServiceType) {
                    // The two ints are compared first, and the notification's equals runs only
                    // when both match. The notification must be non-null, or equals and hashCode
                    // throw NullPointerException.
                    return this.notification.equals(foregroundInfo.notification);
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Worked example: id 1 and type 8 give (1*31+8)*31 = 1209, and the notification's hash is
        // added to that. Large values wrap silently under int overflow.
        int result = (this.notificationId * 31 + this.foregroundServiceType) * 31;
        return this.notification.hashCode() + result;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ForegroundInfo{mNotificationId=");
        stringBuilder.append(this.notificationId);
        stringBuilder.append(", mForegroundServiceType=");
        stringBuilder.append(this.foregroundServiceType);
        stringBuilder.append(", mNotification=");
        stringBuilder.append(this.notification);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
