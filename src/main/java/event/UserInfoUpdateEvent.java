package event;

/**
 * The SDK's one bus event. Actions: "action.userinfo_update", "action.show_alert" (with message),
 * "action.logout", "close.account.center". Statuses: "send_code.success", "send_code.failed".
 */
public class UserInfoUpdateEvent {
    public String action;
    public String message;
    public String status;

    public UserInfoUpdateEvent(String action) {
        this.action = action;
    }

    public UserInfoUpdateEvent(String action, String message) {
        this.action = action;
        this.message = message;
    }
}
