/*
 * Analytics hooks for share channels, the share popup and the home screen.
 */
package app.arrange.actions;

public interface ShareTargets {
    public void logFacebookShare();
    public void logEmailShare();
    public void logTwitterShare();
    public void logSharePopupViewed();
    public void logHomeViewed();
}
