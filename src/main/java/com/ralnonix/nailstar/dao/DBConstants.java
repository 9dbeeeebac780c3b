/*
 * Collects the string keys for stored nail designs, decorations, avatars, avatar-to-nail links,
 * feeds and nail order, so every reader and writer spells a field the same way. Each value is the
 * key itself, so renaming a constant leaves the stored key unchanged, while editing a value
 * changes it. These are compile-time constant strings, so Java copies them into the classes that
 * use them, and those classes must be recompiled after a value changes.
 */
package com.ralnonix.nailstar.dao;

public class DBConstants {
    /**
     * This is the only lower-case key here; the others use capitalised words, so case must be kept
     * exactly.
     */
    public static final String ID = "id";

    // Nails relation table
    public static final String NAIL_NAME = "Name";
    public static final String UPLOADED_BY = "UploadedBy";
    public static final String UPLOADED_ON = "UploadedOn";

    public static final String NAIL_BACKGROUND = "NailBackground";
    public static final String NAIL_COLOR = "NailColor";
    public static final String NAIL_BACKGROUND_HUE = "NailBackgroundHue";
    public static final String NAIL_LENGTH = "NailLength";
    public static final String NAIL_SHINE = "NailShine";

    public static final String GLITTER_IMAGE_NAME = "GlitterImageName";
    public static final String GLITTER_ROTATION_ANGLE = "GlitterRotationAngle";
    public static final String GLITTER_TRANSPARENCY = "GlitterTransparency";
    public static final String GLITTER_ZOOM_COEFFITIENT = "GlitterZoomCoeffitient";
    public static final String GLITTER_ANIMATING = "GlitterAnimating";
    public static final String GLITTER_ANIMATION_DURATION = "GlitterAnimationDuration";
    public static final String GLITTER_CENTER_X = "GlitterCenterX";
    public static final String GLITTER_CENTER_Y = "GlitterCenterY";
    public static final String EXTRA_DATA = "ExtraData";
    public static final String STORAGE_ID = "StorageId";
    public static final String IMAGE_NAME = "ImageName";
    public static final String SCORE = "Score";
    public static final String IS_FEATURED = "IsFeatured";
    public static final String TITLE_IMAGE = "TitleImage";
    public static final String LIKE_COUNT = "LikeCount";
    public static final String CATEGORY_NAME = "CategoryName";
    public static final String CATEGORY_LOGICAL_NAME = "CategoryLogicalName";

    // Decoration database fields
    public static final String DECORATION_ID = "DecorationId";
    public static final String SKIN_COLOR = "SkinColor";
    public static final String DECORATION_HUE = "DecorationHue";
    public static final String CENTER_X = "CenterX";
    public static final String CENTER_Y = "CenterY";
    public static final String DECORATION_SCALE = "DecorationScale";
    public static final String DECORATION_WIDTH = "DecorationWidth";
    public static final String DECORATION_HEIGHT = "DecorationHeight";
    public static final String ROTATION = "Rotation";


    // Nail database fields
    public static final String NAIL_POST_ID = "PostId";
    /**
     * Values are matched character for character, so Dryed must be kept exactly as written.
     */
    public static final String DRYED = "Dryed";
    public static final String LIKED = "Liked";

    // Avatars database fields
    public static final String AVATAR_ID = "AvatarId";

    // Avatars to nails
    public static final String NAILS_ID = "NailsId";

    // Feed
    public static final String FEED_NAME = "FeedName";
    /**
     * The constant name and its value differ: the key is the bare word URL.
     */
    public static final String FEED_URL = "URL";
    public static final String TABLET_LAYOUT = "TabletLayout";
    public static final String TIME_STAMP = "TimeStamp";


    // Nail order
    public static final String NAIL_ORDER = "mOrder";
    
}
