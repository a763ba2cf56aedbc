/*
 * Declares the calls a screen must accept: reset, title and message text, visibility, pause and
 * resume, and opening a community screen by id.
 */
package game;

public interface ScreenHandler {
    public void reset();
    public void setTitle(String title);
    public void setMessage(String message);
    public void setVisible(boolean visible);
    public void hide();
    public void show();
    public void onPause();
    public void onResume();
    public void openCommunityScreen(int id);
}
