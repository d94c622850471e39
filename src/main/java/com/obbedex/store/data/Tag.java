/*
 * Holds one tag: an id, two type codes, a display name and an optional background style.
 * parseGradient turns a linear-gradient string in that style into start and end colors, a stop
 * position and a GradientDrawable orientation. The JSON mapper fills the fields through the
 * setters, while parseGradient reads mStyle.background directly and builds a new TagGradient on
 * every call. isGameType and isSpecialLabel compare the stored codes with fixed values.
 */
package com.obbedex.store.data;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Tag {

    /**
     * Package-private state set through the mapper's setter calls. The ints default to 0, and the
     * name and style default to null until set.
     */
    int mGameType;
    int mLabelType;
    String mName;
    TagBgStyle mStyle;
    int mTagId;

    /**
     * Immutable result of parseGradient. It holds two ARGB colors, a stop position (0.5 unless two
     * stops were read) and an orientation.
     */
    public static class TagGradient {
        private final GradientDrawable.Orientation orientation;
        private final float position;
        private final int startColor;
        private final int endColor;

        public TagGradient(int startColor, int endColor, float position, GradientDrawable.Orientation orientation) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.position = position;
            this.orientation = orientation;
        }

        public int getEndColor() {
            return this.endColor;
        }

        public int getStartColor() {
            return this.startColor;
        }
    }

    public int getGameType() {
        return this.mGameType;
    }

    public int getLabelType() {
        return this.mLabelType;
    }

    public String getName() {
        return this.mName;
    }

    /**
     * Parses a "linear-gradient(...)" background into its colors, stop position and orientation.
     * A color of -1 means no color was found.
     */
    public TagGradient parseGradient() {
        // A missing style or background string gives null, so callers must handle both null and a
        // TagGradient.
        if (this.mStyle == null) {
            return null;
        }
        String background = this.mStyle.background;
        if (background == null) {
            return null;
        }
        // Defaults that apply when the string leaves out a part: left-to-right orientation and a
        // midpoint of 0.5.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        float position = 0.5f;
        int startColor = -1;
        int endColor = -1;
        // Tracks whether the first color has been taken, so that every later color goes to
        // endColor.
        boolean hasStartColor = false;
        try {
            // A background that is not a gradient, such as a plain color, yields a TagGradient
            // with both colors -1 rather than null.
            if (!background.startsWith("linear-gradient")) {
                return new TagGradient(-1, -1, 0.5f, orientation);
            }
            // Only the text between the first '(' and the first ')' is read. A missing
            // parenthesis, or a ')' that comes before the '(', returns null.
            int openIndex = background.indexOf("(");
            int closeIndex = background.indexOf(")");
            if (openIndex == -1 || closeIndex == -1 || closeIndex <= openIndex) {
                return null;
            }
            // These hold, as fractions, the stop percentages read from the color parts; -1 means
            // not yet seen.
            float firstStop = -1.0f;
            float secondStop = -1.0f;
            // The arguments are split on commas, and each part is treated as an angle, a color, or
            // ignored. For example, linear-gradient(45deg, #FF0000 20%, #0000FF 60%) gives TL_BR,
            // a red start, a blue end and stops of 0.2 and 0.6.
            for (String part : background.substring(openIndex + 1, closeIndex).split(",")) {
                if (part != null) {
                    String trimmed = part.trim();
                    if (trimmed.contains("deg")) {
                        try {
                            int degIndex = trimmed.indexOf("deg");
                            // degIndex must be positive, so there is a number before "deg". Only
                            // the multiples of 45 from 0 to 315 change the orientation, and any
                            // other angle keeps the current one. A non-integer such as 22.5
                            // throws, is caught here, and the loop moves on to the next part.
                            if (degIndex > 0) {
                                int degrees = Integer.parseInt(trimmed.substring(0, degIndex));
                                if (degrees == 0) {
                                    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                                } else if (degrees == 45) {
                                    orientation = GradientDrawable.Orientation.TL_BR;
                                } else if (degrees == 90) {
                                    orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                                } else if (degrees == 135) {
                                    orientation = GradientDrawable.Orientation.BL_TR;
                                } else if (degrees == 180) {
                                    orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                                } else if (degrees == 225) {
                                    orientation = GradientDrawable.Orientation.BR_TL;
                                } else if (degrees == 270) {
                                    orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                                } else if (degrees == 315) {
                                    orientation = GradientDrawable.Orientation.TR_BL;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (trimmed.startsWith("#")) {
                        Integer color;
                        // A color with a stop, such as "#00FF00 50%", is split on spaces. The
                        // token starting with # is the color, and a token ending with % becomes a
                        // fraction, so 50% gives 0.5. The first stop goes to firstStop, and each
                        // later stop overwrites secondStop.
                        if (trimmed.contains(" ")) {
                            String[] tokens = trimmed.split(" ");
                            String colorText = null;
                            float stop = -1.0f;
                            for (String token : tokens) {
                                if (token.startsWith("#")) {
                                    colorText = token;
                                } else if (token.endsWith("%")) {
                                    stop = Float.parseFloat(token.replace("%", "")) / 100.0f;
                                }
                            }
                            if (colorText != null) {
                                color = Color.parseColor(colorText);
                            } else {
                                color = null;
                            }
                            if (stop != -1.0f) {
                                if (firstStop == -1.0f) {
                                    firstStop = stop;
                                } else {
                                    secondStop = stop;
                                }
                            }
                        } else {
                            // A bare color part goes straight to Color.parseColor. A string it
                            // can't read throws IllegalArgumentException, which the outer catch
                            // handles.
                            color = Color.parseColor(trimmed);
                        }
                        if (color != null) {
                            // The first color found becomes the start, and each later color
                            // overwrites the end, so with three colors the end is the last one.
                            if (!hasStartColor) {
                                startColor = color;
                                hasStartColor = true;
                            } else {
                                endColor = color;
                            }
                        }
                    }
                }
            }
            // With stops of 0.2 and 0.6, the position is (0.2 + 0.6) * 0.5 = 0.4. With fewer than
            // two stops it stays at 0.5.
            if (firstStop != -1.0f && secondStop != -1.0f) {
                position = (firstStop + secondStop) * 0.5f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new TagGradient(startColor, endColor, position, orientation);
    }

    public TagBgStyle getStyle() {
        return this.mStyle;
    }

    public int getTagId() {
        return this.mTagId;
    }

    /**
     * True only when the game-type code is 1.
     */
    public boolean isGameType() {
        return this.mGameType == 1;
    }

    /**
     * True only for label-type codes 9 and 10.
     */
    public boolean isSpecialLabel() {
        int labelType = this.mLabelType;
        return labelType == 9 || labelType == 10;
    }

    public void setGameType(int gameType) {
        this.mGameType = gameType;
    }

    public void setLabelType(int labelType) {
        this.mLabelType = labelType;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setStyle(TagBgStyle style) {
        this.mStyle = style;
    }

    public void setTagId(int tagId) {
        this.mTagId = tagId;
    }

    @Override
    public String toString() {
        // Includes name, id and both type codes, but not the style.
        return "Tag{mName='" + this.mName + '\'' + ", mTagId=" + this.mTagId + ", mGameType=" + this.mGameType + ", mLabelType=" + this.mLabelType + '}';
    }
}
