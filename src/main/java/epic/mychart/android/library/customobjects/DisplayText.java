package epic.mychart.android.library.customobjects;

import android.content.Context;

/**
 * Text to show that may need a Context to be made: a string resource, a literal, or one composed
 * from other texts.
 */
public abstract class DisplayText {
    public abstract String getText(Context context);

    public static class ResourceText extends DisplayText {
        private final int resourceId;

        public ResourceText(int resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public String getText(Context context) {
            return context.getString(resourceId);
        }
    }

    public static class LiteralText extends DisplayText {
        private final String text;

        public LiteralText(String text) {
            this.text = text;
        }

        @Override
        public String getText(Context context) {
            return text;
        }
    }

    public static class ComposedText extends DisplayText {
        public interface Formatter {
            String format(Context context);
        }

        private final Formatter formatter;

        public ComposedText(Formatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public String getText(Context context) {
            return formatter.format(context);
        }
    }
}
