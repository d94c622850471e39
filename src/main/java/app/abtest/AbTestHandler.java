/*
 * After the base config step, treats every received config as a version list and sends its first
 * version.
 */
package app.abtest;

import org.json.JSONObject;

public class AbTestHandler extends BaseHandler {
    public AbTestHandler(PageContext pageContext) {
        super(pageContext);
    }

    @Override
    protected void onConfigReceived(JSONObject config) {
        super.onConfigReceived(config);
        handleVersionList(config);
    }
}
