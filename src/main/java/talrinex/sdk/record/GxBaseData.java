package talrinex.sdk.record;

import com.google.gson.Gson;

/**
 * Base for typed records; toString gives the Gson JSON of the subclass fields, so reportData
 * receives a JSON shape.
 */
public class GxBaseData {

    @Override
    public final String toString() {
        return new Gson().toJson(this);
    }
}
