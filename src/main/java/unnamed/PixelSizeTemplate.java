/*
 * Holds four template fields, kept in constructor order, and serializes itself with the
 * PixelSizeConverter taken from the built-in parser component and the built-in parsing context.
 * The static initializer builds constant expressions for the DP unit and a scale of 1.0.
 */
package unnamed;

import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;

import org.json.JSONObject;

public final class PixelSizeTemplate implements JSONSerializable, JsonTemplate {

    public final Field primaryField;

    public final Field secondaryField;

    public final Field tertiaryField;

    public final Field quaternaryField;

    static {
        Expression.Companion companion = Expression.Companion;
        SizeUnit dpUnit = SizeUnit.DP;
        Double defaultScale = 1.0;
        companion.constant(dpUnit);
        companion.constant(defaultScale);
    }

    public PixelSizeTemplate(Field expression1, Field expression2, Field expression3, Field expression4) {
        this.primaryField = expression1;
        this.secondaryField = expression2;
        this.tertiaryField = expression3;
        this.quaternaryField = expression4;
    }

    @Override
    public final JSONObject writeToJSON() {
        PixelSizeConverter mPixelSize = (PixelSizeConverter) BuiltInParserKt.getBuiltInParserComponent().G7.getValue();
        // The converter is fetched lazily on each call and handed this template, so the output
        // reflects the fields at call time.
        return mPixelSize.toJson(BuiltInParserKt.getBuiltInParsingContext(),this);
    }

}
