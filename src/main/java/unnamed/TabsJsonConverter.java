/*
 * Converts a tabs layout element between JSON and a Tabs object in both directions. parse reads
 * each known key with the matching parser from the shared ParserComponents or with an expression
 * helper, and substitutes TabsDefaults values for several properties. It passes the results in a
 * fixed order to the Tabs constructor. writeJson walks the same properties back into a new
 * JSONObject. The Serializer and Deserializer methods cast their argument and delegate to these
 * two, so callers reach them through those interfaces with a ParsingContext.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonExpressionParser;
import com.yandex.div.internal.parser.JsonPropertyParser;
import com.yandex.div.internal.parser.ParsingConvertersKt;
import com.yandex.div.internal.parser.TypeHelpersKt;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.Deserializer;
import com.yandex.div.serialization.ParsingContext;
import com.yandex.div.serialization.Serializer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TabsJsonConverter implements Serializer, Deserializer {
    /**
     * Source of the nested parsers. parse and writeJson both read from it, so a parser changed
     * here affects reading and writing alike.
     */
    public final ParserComponents components;

    public TabsJsonConverter(ParserComponents components) {
        this.components = components;
    }

    public final Tabs parse(ParsingContext parsingContext, JSONObject value) throws JSONException {
        // These four parsers are held in locals because each serves more than one key. async is
        // used for visibility_action and visibility_actions, and templates3 for transition_in and
        // transition_out. mapToJelly is used for height and width, and visibilityAction for the
        // margin and padding keys.
        LazyParser async = components.visibilityActionParser;
        LazyParser templates3 = components.appearanceTransitionParser;
        LazyParser mapToJelly = components.sizeParser;
        LazyParser visibilityAction = components.edgeInsetsParser;

        // accessibility is stored as returned, with no default substituted when the key is
        // missing.
        Accessibility accessibility = (Accessibility) JsonPropertyParser.readOptional(parsingContext, value, "accessibility", components.accessibilityParser);

        // Alignment values are enum expressions; the JSON string is turned into an enum by
        // HORIZONTAL_FROM_STRING and checked with the matching type helper.
        Expression expression2 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "alignment_horizontal", TabsDefaults.ALIGNMENT_HORIZONTAL_HELPER, AlignmentConverter.HORIZONTAL_FROM_STRING);

        Expression expression3 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "alignment_vertical", TabsDefaults.ALIGNMENT_VERTICAL_HELPER, AlignmentConverter.VERTICAL_FROM_STRING);
        // alpha is converted from a number to a double and checked by ALPHA_VALIDATOR. The null
        // check below falls back to ALPHA_DEFAULT whenever the reader returns null.
        Expression option2 = JsonExpressionParser.readOptionalExpression(parsingContext,
            value, "alpha", TypeHelpersKt.TYPE_HELPER_DOUBLE, ParsingConvertersKt.NUMBER_TO_DOUBLE, TabsDefaults.ALPHA_VALIDATOR, TabsDefaults.ALPHA_DEFAULT);
        if (option2 == null) {
            option2 = TabsDefaults.ALPHA_DEFAULT;
        }

        // Optional lists get no default here, so whatever readOptionalList returns for a missing
        // key is stored as is.
        List nonNullExpression = JsonPropertyParser.readOptionalList(parsingContext, value, "animators", components.animatorParser);

        List companion = JsonPropertyParser.readOptionalList(parsingContext, value, "background", components.backgroundParser);

        Border border = (Border) JsonPropertyParser.readOptional(parsingContext,
            value, "border", components.borderParser);

        // column_span has a validator but no default, so, unlike alpha, it can stay null.
        Expression defaultValue2 = JsonExpressionParser.readOptionalExpression(parsingContext,
            value, "column_span", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, TabsDefaults.COLUMN_SPAN_VALIDATOR);

        List disappearActions = JsonPropertyParser.readOptionalList(parsingContext, value, "disappear_actions", components.disappearActionParser);

        // Boolean flags such as dynamic_height take any value ANY_TO_BOOLEAN can convert and fall
        // back to their TabsDefaults constant when absent.
        Expression expression = JsonExpressionParser.readOptionalExpression(parsingContext, value, "dynamic_height", TypeHelpersKt.TYPE_HELPER_BOOLEAN, ParsingConvertersKt.ANY_TO_BOOLEAN, TabsDefaults.DYNAMIC_HEIGHT_DEFAULT);
        if (expression == null) {
            expression = TabsDefaults.DYNAMIC_HEIGHT_DEFAULT;
        }

        List mapToNative = JsonPropertyParser.readOptionalList(parsingContext, value, "extensions", components.extensionParser);

        Focus focus = (Focus) JsonPropertyParser.readOptional(parsingContext, value, "focus", components.focusParser);

        List parseJson = JsonPropertyParser.readOptionalList(parsingContext, value, "functions", components.functionParser);

        Expression expression4 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "has_separator", TypeHelpersKt.TYPE_HELPER_BOOLEAN, ParsingConvertersKt.ANY_TO_BOOLEAN, TabsDefaults.HAS_SEPARATOR_DEFAULT);
        if (expression4 == null) {
            expression4 = TabsDefaults.HAS_SEPARATOR_DEFAULT;
        }

        // height and width share the size parser and fall back to HEIGHT_DEFAULT and WIDTH_DEFAULT
        // when the key is missing.
        Size height = (Size) JsonPropertyParser.readOptional(parsingContext, value, "height", mapToJelly);
        if (height == null) {
            height = TabsDefaults.HEIGHT_DEFAULT;
        }

        String str = (String) JsonPropertyParser.readOptional(parsingContext, value, "");

        // items is read with readList rather than readOptionalList and checked by ITEMS_VALIDATOR,
        // so it is the only list here not treated as optional.
        List mapToJava = JsonPropertyParser.readList(parsingContext, value, "items", components.tabItemParser, TabsDefaults.ITEMS_VALIDATOR);

        LayoutProvider layoutProvider = (LayoutProvider) JsonPropertyParser.readOptional(parsingContext, value, "layout_provider", components.layoutProviderParser);
        // margins and paddings get no default, while separator_paddings and title_paddings below
        // fall back to TabsDefaults values.
        EdgeInsets margins = (EdgeInsets) JsonPropertyParser.readOptional(parsingContext, value, "margins", visibilityAction);
        EdgeInsets paddings = (EdgeInsets) JsonPropertyParser.readOptional(parsingContext, value, "paddings", visibilityAction);

        Expression expression5 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "restrict_parent_scroll", TypeHelpersKt.TYPE_HELPER_BOOLEAN, ParsingConvertersKt.ANY_TO_BOOLEAN, TabsDefaults.RESTRICT_PARENT_SCROLL_DEFAULT);
        if (expression5 == null) {
            expression5 = TabsDefaults.RESTRICT_PARENT_SCROLL_DEFAULT;
        }

        // reuse_id is a plain string expression with no converter, validator or default.
        Expression expression6 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "reuse_id", TypeHelpersKt.TYPE_HELPER_STRING);
        Expression expression7 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "row_span", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, TabsDefaults.ROW_SPAN_VALIDATOR);

        List button = JsonPropertyParser.readOptionalList(parsingContext, value, "selected_actions", components.actionParser);

        // selected_tab is an integer checked by SELECTED_TAB_VALIDATOR, with SELECTED_TAB_DEFAULT
        // as the fallback. Which tab indexes are accepted is decided by that validator, not here.
        Expression defaultValue = JsonExpressionParser.readOptionalExpression(parsingContext, value, "selected_tab", TypeHelpersKt.TYPE_HELPER_INT, ParsingConvertersKt.NUMBER_TO_INT, TabsDefaults.SELECTED_TAB_VALIDATOR, TabsDefaults.SELECTED_TAB_DEFAULT);
        if (defaultValue == null) {
            defaultValue = TabsDefaults.SELECTED_TAB_DEFAULT;
        }

        // separator_color is parsed from a color string into an int by STRING_TO_COLOR_INT;
        // writeJson converts it back with COLOR_INT_TO_STRING.
        Expression expression8 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "separator_color", TypeHelpersKt.TYPE_HELPER_COLOR, ParsingConvertersKt.STRING_TO_COLOR_INT, TabsDefaults.SEPARATOR_COLOR_DEFAULT);
        if (expression8 == null) {
            expression8 = TabsDefaults.SEPARATOR_COLOR_DEFAULT;
        }

        EdgeInsets separatorPaddings = (EdgeInsets) JsonPropertyParser.readOptional(parsingContext, value, "separator_paddings", visibilityAction);
        if (separatorPaddings == null) {
            separatorPaddings = TabsDefaults.SEPARATOR_PADDINGS_DEFAULT;
        }

        Expression expression9 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "switch_tabs_by_content_swipe_enabled", TypeHelpersKt.TYPE_HELPER_BOOLEAN, ParsingConvertersKt.ANY_TO_BOOLEAN, TabsDefaults.SWITCH_TABS_BY_CONTENT_SWIPE_DEFAULT);
        if (expression9 == null) {
            expression9 = TabsDefaults.SWITCH_TABS_BY_CONTENT_SWIPE_DEFAULT;
        }

        TabTitleDelimiter tabTitleDelimiter = (TabTitleDelimiter) JsonPropertyParser.readOptional(parsingContext, value, "tab_title_delimiter", components.tabTitleDelimiterParser);
        TabTitleStyle tabTitleStyle = (TabTitleStyle) JsonPropertyParser.readOptional(parsingContext, value, "tab_title_style", components.tabTitleStyleParser);
        EdgeInsets titlePaddings = (EdgeInsets) JsonPropertyParser.readOptional(parsingContext, value, "title_paddings", visibilityAction);
        if (titlePaddings == null) {
            titlePaddings = TabsDefaults.TITLE_PADDINGS_DEFAULT;
        }

        List stringBuilder = JsonPropertyParser.readOptionalList(parsingContext, value, "tooltips", components.tooltipParser);

        Transform transform = (Transform) JsonPropertyParser.readOptional(parsingContext, value, "transform", components.transformParser);
        ChangeTransition transitionChange = (ChangeTransition) JsonPropertyParser.readOptional(parsingContext, value, "transition_change", components.changeTransitionParser);
        AppearanceTransition transitionCheckTypesForFile = (AppearanceTransition) JsonPropertyParser.readOptional(parsingContext, value, "transition_in", templates3);
        AppearanceTransition transitionCheckTypesForFiles = (AppearanceTransition) JsonPropertyParser.readOptional(parsingContext, value, "transition_out", templates3);
        // transition_triggers holds enum values, so each entry is converted from a string by
        // TRANSITION_TRIGGER_FROM_STRING instead of a component parser. The list as a whole is
        // checked by TRANSITION_TRIGGERS_VALIDATOR.
        List functionParamTypesForFile = JsonPropertyParser.readOptionalList(parsingContext, value, "transition_triggers", EnumConverter.TRANSITION_TRIGGER_FROM_STRING, TabsDefaults.TRANSITION_TRIGGERS_VALIDATOR);
        List methodSuggestions = JsonPropertyParser.readOptionalList(parsingContext, value, "variable_triggers", components.variableTriggerParser);

        List variables = JsonPropertyParser.readOptionalList(parsingContext, value, "variables", components.variableParser);

        // visibility is an enum expression with VISIBILITY_DEFAULT as its fallback.
        Expression expression10 = JsonExpressionParser.readOptionalExpression(parsingContext, value, "visibility",
            TabsDefaults.VISIBILITY_HELPER, EnumConverter.VISIBILITY_FROM_STRING, TabsDefaults.VISIBILITY_DEFAULT);
        if (expression10 == null) {
            expression10 = TabsDefaults.VISIBILITY_DEFAULT;
        }

        // visibility_action and visibility_actions are separate keys read with the same parser,
        // the first as one object and the second as a list.
        VisibilityAction visibilityActionValue = (VisibilityAction) JsonPropertyParser.readOptional(parsingContext, value, "visibility_action", async);
        List checker = JsonPropertyParser.readOptionalList(parsingContext, value, "visibility_actions", async);

        Size width = (Size) JsonPropertyParser.readOptional(parsingContext,
            value, "width", mapToJelly);
        if (width == null) {
            width = TabsDefaults.WIDTH_DEFAULT;
        }

        // Arguments are positional and follow the order in which keys are read above. A new
        // property must be added at the matching place both here and in the Tabs constructor.
        return new Tabs(accessibility, expression2, expression3, option2, nonNullExpression, companion, border, defaultValue2, disappearActions, expression, mapToNative, focus, parseJson, expression4, height, str, mapToJava, layoutProvider, margins, paddings, expression5, expression6, expression7, button, defaultValue, expression8, separatorPaddings, expression9, tabTitleDelimiter, tabTitleStyle, titlePaddings, stringBuilder, transform, transitionChange, transitionCheckTypesForFile, transitionCheckTypesForFiles, functionParamTypesForFile, methodSuggestions, variables, expression10, visibilityActionValue, checker, width);
    }

    /**
     * Writes each property under the same key that parse reads, in nearly the same order, adding a
     * fixed type key. Because parse substitutes defaults, a Tabs object read from JSON without an
     * alpha key carries ALPHA_DEFAULT and writes that value back. The output can therefore contain
     * values the input lacked.
     */
    public final JSONObject writeJson(ParsingContext parsingContext, Tabs div) {
        JSONObject jSONObject = new JSONObject();
        // Each nested object is written with the same component parser that reads it, which keeps
        // reading and writing symmetric.
        JsonPropertyParser.write(parsingContext, jSONObject, "accessibility", div.accessibility, this.components.accessibilityParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "alignment_horizontal", div.alignmentHorizontal, AlignmentConverter.HORIZONTAL_TO_STRING);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "alignment_vertical", div.alignmentVertical, AlignmentConverter.VERTICAL_TO_STRING);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "alpha", div.alpha);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "animators", div.animators, this.components.animatorParser);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "background", div.background, this.components.backgroundParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "border", div.border, this.components.borderParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "column_span", div.columnSpan);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "disappear_actions", div.disappearActions, this.components.disappearActionParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "dynamic_height", div.dynamicHeight);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "extensions", div.extensions, this.components.extensionParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "focus", div.focus, this.components.focusParser);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "functions", div.functions, this.components.functionParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "has_separator", div.hasSeparator);
        JsonPropertyParser.write(parsingContext, jSONObject, "height", div.height, this.components.sizeParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "", div.stringValue);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "items", div.items, this.components.tabItemParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "layout_provider", div.layoutProvider, this.components.layoutProviderParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "margins", div.margins, this.components.edgeInsetsParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "paddings", div.paddings, this.components.edgeInsetsParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "restrict_parent_scroll", div.restrictParentScroll);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "reuse_id", div.reuseId);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "row_span", div.rowSpan);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "selected_actions", div.selectedActions, this.components.actionParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "selected_tab", div.selectedTab);
        // The color int is turned back into a string so the output matches what
        // STRING_TO_COLOR_INT accepts on parse.
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "separator_color", div.separatorColor, ParsingConvertersKt.COLOR_INT_TO_STRING);
        JsonPropertyParser.write(parsingContext, jSONObject, "separator_paddings", div.separatorPaddings, this.components.edgeInsetsParser);
        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "switch_tabs_by_content_swipe_enabled", div.switchTabsByContentSwipeEnabled);
        JsonPropertyParser.write(parsingContext, jSONObject, "tab_title_delimiter", div.tabTitleDelimiter, this.components.tabTitleDelimiterParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "tab_title_style", div.tabTitleStyle, this.components.tabTitleStyleParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "title_paddings", div.titlePaddings, this.components.edgeInsetsParser);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "tooltips", div.tooltips, this.components.tooltipParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "transform", div.transform, this.components.transformParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "transition_change", div.transitionChange, this.components.changeTransitionParser);
        JsonPropertyParser.write(parsingContext, jSONObject, "transition_in", div.transitionIn, this.components.appearanceTransitionParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "transition_out", div.transitionOut, this.components.appearanceTransitionParser);
        JsonPropertyParser.writeList(parsingContext, jSONObject, "transition_triggers", div.transitionTriggers, EnumConverter.TRANSITION_TRIGGER_TO_STRING);
        // type is always written as the fixed value tabs; parse never reads this key.
        JsonPropertyParser.write(parsingContext, jSONObject, "type", "tabs");
        JsonPropertyParser.writeList(parsingContext, jSONObject, "variable_triggers", div.variableTriggers, this.components.variableTriggerParser);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "variables", div.variables, this.components.variableParser);

        JsonExpressionParser.writeExpression(parsingContext, jSONObject, "visibility", div.visibility, EnumConverter.VISIBILITY_TO_STRING);

        JsonPropertyParser.write(parsingContext, jSONObject, "visibility_action", div.visibilityAction, this.components.visibilityActionParser);

        JsonPropertyParser.writeList(parsingContext, jSONObject, "visibility_actions", div.visibilityActions, this.components.visibilityActionParser);

        JsonPropertyParser.write(parsingContext, jSONObject, "width", div.width, this.components.sizeParser);

        return jSONObject;
    }

    /**
     * Casts the incoming object to JSONObject, so any other type fails with ClassCastException
     * before parsing starts.
     */
    @Override
    public final Object deserialize(ParsingContext context, Object obj) throws JSONException {
        return this.parse(context, (JSONObject) obj);
    }

    /**
     * Casts to Tabs; any other value fails with ClassCastException.
     */
    @Override
    public final Object serialize(ParsingContext context, Object value) {
        return this.writeJson(context, (Tabs) value);
    }
}
