/*
 * Callback that hands over a tag together with a list of string items.
 */
package app.common;

import java.util.ArrayList;

public interface TagListener {

    void onItems(String tag, ArrayList<String> data);
}
