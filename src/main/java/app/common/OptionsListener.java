/*
 * Callback that receives a request's information together with its map of string options.
 */
package app.common;

import java.util.Map;

public interface OptionsListener {

    void onOptions(RequestInfo requestInfo, Map<String, String> options);
}
