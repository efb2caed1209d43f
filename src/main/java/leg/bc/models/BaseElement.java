package leg.bc.models;

import com.google.gson.GsonBuilder;

/**
 * One piece of question content: type "text" (or "image", "audio") with its data, or a gap, which
 * has type "gap" and no data. toString gives the JSON form that Question reads back: an object
 * such as {"type":"text","data":"She"}, or "GAP" for a gap.
 */
public class BaseElement {
    private String type;
    private String data;

    public BaseElement() {
    }

    public BaseElement(BaseElement element) {
        this.type = element.type;
        this.data = element.data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        if (data == null && "gap".equalsIgnoreCase(type)) {
            return "\"GAP\"";
        }
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
