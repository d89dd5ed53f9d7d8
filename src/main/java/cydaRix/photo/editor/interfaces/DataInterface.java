/*
 * Callback that an image cell calls with the url it was tapped for.
 */
package cydaRix.photo.editor.interfaces;

public interface DataInterface {
    void onResult(String url);
}
