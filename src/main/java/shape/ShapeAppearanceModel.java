package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;

import resources.StyleableIds;

/**
 * The ShapeAppearanceModel captures multiple parts of information related to the shape
 * of something.
 *
 * Specifically, a ShapeAppearanceModel contains the following information:
 *
 * - {@link EdgeTreatment} for each side of a shape.
 * - {@link CornerTreatment} for each corner of a shape.
 * - {@link CornerSize} for each corner of a shape.
 */
public class ShapeAppearanceModel {

  /**
   * Every constructor sets all twelve fields and nothing in this class reassigns them afterwards;
   * to change a model, go through toBuilder().
   */
  private CornerTreatment topLeftCorner;
  private CornerTreatment topRightCorner;
  private CornerTreatment bottomRightCorner;
  private CornerTreatment bottomLeftCorner;

  private CornerSize topLeftCornerSize;
  private CornerSize topRightCornerSize;
  private CornerSize bottomRightCornerSize;
  private CornerSize bottomLeftCornerSize;

  private EdgeTreatment topEdge;
  private EdgeTreatment rightEdge;
  private EdgeTreatment bottomEdge;
  private EdgeTreatment leftEdge;


  /**
   * Every corner starts square, with size 0 and the default treatment, and every edge gets the
   * default edge. Builder() uses the same defaults, so builder().build() matches this constructor.
   */
  public ShapeAppearanceModel() {
    // Initializes each corner to the default CornerTreatment.
    topLeftCorner = ShapeFactory.createDefaultCornerTreatment();
    topRightCorner = ShapeFactory.createDefaultCornerTreatment();
    bottomRightCorner = ShapeFactory.createDefaultCornerTreatment();
    bottomLeftCorner = ShapeFactory.createDefaultCornerTreatment();

    // Initializes each corner to be 0 (so fully square).
    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);

    // Initializes each edge to the default EdgeTreatment.
    topEdge = ShapeFactory.createDefaultEdgeTreatment();
    rightEdge = ShapeFactory.createDefaultEdgeTreatment();
    bottomEdge = ShapeFactory.createDefaultEdgeTreatment();
    leftEdge = ShapeFactory.createDefaultEdgeTreatment();
  }

  /**
   * Copies the builder's references, so the model and the builder share treatment and size
   * objects. Later setter calls on the builder do not change the fields of a model already built.
   */
  private ShapeAppearanceModel(@NonNull Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomRightCorner = builder.bottomRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;

    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;

    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  /** Creates a new {@link Builder}. */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new {@link Builder} that will build the {@link ShapeAppearanceModel} with all the
   * shape-related info for the style resource given, resolved from the given context.
   */
  public static Builder builderFromStyle(Context context, int model, int fallbackStyle) {
    // fallbackStyle is passed on as the overlay style, and the default corner size is 0 px.
    return builderFromStyleAndSize(context, model, fallbackStyle, 0);
  }

  private static Builder builderFromStyleAndSize(
      Context context, int model, int fallbackStyle, int defaultSize) {
    return builderFromStyleAndCornerSize(
        context, model, fallbackStyle, new AbsoluteCornerSize(defaultSize));
  }

  private static Builder builderFromStyleAndCornerSize(
      Context context, int model, int overlayModel, CornerSize defaultCornerSize) {
    // With an overlay, the base style becomes the theme and attributes are read from the overlay
    // style. Overlay values therefore win, and values the overlay lacks fall back to the base
    // style. With no overlay (0), the base style is read directly.
    if (overlayModel != 0) {
      context = new ContextThemeWrapper(context, model);
      model = overlayModel;
    }
    TypedArray a = context.obtainStyledAttributes(model, StyleableIds.attrsChip);

    try {
      // Each corner's family falls back to the shared cornerFamily, which in turn falls back to 0.
      int cornerFamily = a.getInt(StyleableIds.cornerFamily, 0);
      int cornerFamilyTopLeft = a.getInt(StyleableIds.cornerFamilyTopLeft, cornerFamily);
      int cornerFamilyTopRight = a.getInt(StyleableIds.cornerFamilyTopRight, cornerFamily);
      int cornerFamilyBottomRight = a.getInt(StyleableIds.cornerFamilyBottomRight, cornerFamily);
      int cornerFamilyBottomLeft = a.getInt(StyleableIds.cornerFamilyBottomLeft, cornerFamily);
      // Size precedence for each corner: the corner's own attribute, then cornerSize, then
      // defaultCornerSize.
      CornerSize size = readCornerSize(a, StyleableIds.cornerSize, defaultCornerSize);

      CornerSize cornerSizeTopLeft =
          readCornerSize(a, StyleableIds.cornerSizeTopLeft, size);
      CornerSize cornerSizeTopRight =
          readCornerSize(a, StyleableIds.cornerSizeTopRight, size);
      CornerSize cornerSizeBottomRight =
          readCornerSize(a, StyleableIds.cornerSizeBottomRight, size);
      CornerSize cornerSizeBottomLeft =
          readCornerSize(a, StyleableIds.cornerSizeBottomLeft, size);

      // Each call sets the treatment first and the size second, so the size read here replaces any
      // radius the treatment would have set.
      return new Builder()
          .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
          .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
          .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
          .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      // Recycled in finally so the array is returned even if reading an attribute throws.
      a.recycle();
    }
  }

  /**
   * Uses a 0 px default corner size when the styles give none.
   */
  public static Builder builderFromAttributes(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return builderFromAttributesAndSize(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  /** Creates a ShapeAppearanceModel Builder from attributes with a style size fallback. */
  public static Builder builderFromAttributesAndSize(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int defaultCornerSize) {
    return builderFromAttributesAndCornerSize(
        context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  /** Creates a ShapeAppearanceModel Builder from attributes with a style CornerSize fallback. */
  public static Builder builderFromAttributesAndCornerSize(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, CornerSize defaultCornerSize) {
    TypedArray a =
        context.obtainStyledAttributes(attrs, StyleableIds.attrsSwitch, defStyleAttr, defStyleRes);

    // A missing id reads as 0, and a 0 overlay means the base style is read on its own.
    int shapeAppearanceResId = a.getResourceId(StyleableIds.shapeAppearance, 0);
    int shapeAppearanceOverlayResId = a.getResourceId(StyleableIds.shapeAppearanceOverlay, 0);

    // Only the two ids are needed, so this array is recycled before the next
    // obtainStyledAttributes call.
    a.recycle();

    return builderFromStyleAndCornerSize(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  /**
   * Returns defaultValue when the attribute is absent or is neither a dimension nor a fraction.
   */
  private static CornerSize readCornerSize(
      TypedArray a, int index, CornerSize defaultValue) {
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultValue;
    } else if (value.type == TypedValue.TYPE_DIMENSION) {
      // Dimensions become whole pixels for the current display metrics; under the platform rule, a
      // non-zero dimension yields at least 1 px.
      return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      // Both bases are 1, so "50%" and "50%p" alike give 0.5.
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    } else {
      return defaultValue;
    }
  }

  /**
   * Returns the corner that will be used for the top-left corner of a shape.
   */
  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /**
   * Returns if the given {@link RectF} can be drawn as a round rect. This basically does so by
   * checking that this isn't a path based shape.
   */
  public boolean isRoundRect(RectF bounds) {
    // Requires an exact class match: any subclass of EdgeTreatment counts as a different edge,
    // even one that overrides nothing.
    boolean hasDifferentEdgeTreatments =
        !leftEdge.getClass().equals(EdgeTreatment.class)
            || !rightEdge.getClass().equals(EdgeTreatment.class)
            || !topEdge.getClass().equals(EdgeTreatment.class)
            || !bottomEdge.getClass().equals(EdgeTreatment.class);

    // Sizes are resolved against the bounds and compared by exact float equality. Relative and
    // absolute sizes that resolve to the same value therefore count as equal.
    float topLeftCornerSize = this.topLeftCornerSize.getCornerSize(bounds);
    boolean hasDifferentCornerSizes =
        topRightCornerSize.getCornerSize(bounds) != topLeftCornerSize
            || bottomLeftCornerSize.getCornerSize(bounds) != topLeftCornerSize
            || bottomRightCornerSize.getCornerSize(bounds) != topLeftCornerSize;

    // Unlike the edge check, instanceof here also accepts subclasses of RoundedCornerTreatment.
    boolean isRoundRect =
        topRightCorner instanceof RoundedCornerTreatment
            && topLeftCorner instanceof RoundedCornerTreatment
            && bottomLeftCorner instanceof RoundedCornerTreatment
            && bottomRightCorner instanceof RoundedCornerTreatment;

    return !hasDifferentEdgeTreatments && !hasDifferentCornerSizes && isRoundRect;
  }

  /**
   * Returns a new {@link Builder} initialized with all of the corner and edge information from this
   * {@link ShapeAppearanceModel}.
   */
  public Builder toBuilder() {
    // The builder starts with the same treatment and size objects as this model, not copies of
    // them.
    return new Builder(this);
  }

  /** Returns a new model with all corner sizes modified to the given size. */
  public ShapeAppearanceModel withCornerSize(float cornerSize) {
    // Treatments and edges are kept; only the four sizes change, each to its own new
    // AbsoluteCornerSize.
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /** Returns a new model with all corner sizes modified to the given size. */
  public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /** Returns a new model with each corner size modified using the function provided. */
  public ShapeAppearanceModel transformCornerSizes(CornerSizeTransform transformation) {
    // The transform runs once per corner on this model's current sizes; treatments and edges carry
    // over unchanged.
    Builder builder = toBuilder();
    builder.setTopLeftCornerSize(transformation.transform(topLeftCornerSize));
    builder.setTopRightCornerSize(transformation.transform(topRightCornerSize));
    builder.setBottomLeftCornerSize(transformation.transform(bottomLeftCornerSize));
    builder.setBottomRightCornerSize(transformation.transform(bottomRightCornerSize));
    return builder.build();
  }

  /** Interface for utilities that take in a {@link CornerSize} and return a {@link CornerSize}. */
  public interface CornerSizeTransform {
    CornerSize transform(CornerSize cornerSize);
  }

  /**
   * Builder used to generate a {@link ShapeAppearanceModel}.
   */
  public static final class Builder {
    private CornerTreatment topLeftCorner;
    private CornerTreatment topRightCorner;
    private CornerTreatment bottomRightCorner;
    private CornerTreatment bottomLeftCorner;

    private CornerSize topLeftCornerSize;
    private CornerSize topRightCornerSize;
    private CornerSize bottomRightCornerSize;
    private CornerSize bottomLeftCornerSize;

    private EdgeTreatment topEdge;
    private EdgeTreatment rightEdge;
    private EdgeTreatment bottomEdge;
    private EdgeTreatment leftEdge;

    public Builder() {
      // Initializes each corner to the default CornerTreatment.
      topLeftCorner = ShapeFactory.createDefaultCornerTreatment();
      topRightCorner = ShapeFactory.createDefaultCornerTreatment();
      bottomRightCorner = ShapeFactory.createDefaultCornerTreatment();
      bottomLeftCorner = ShapeFactory.createDefaultCornerTreatment();

      // Initializes each corner to be 0 (so fully square).
      topLeftCornerSize = new AbsoluteCornerSize(0);
      topRightCornerSize = new AbsoluteCornerSize(0);
      bottomRightCornerSize = new AbsoluteCornerSize(0);
      bottomLeftCornerSize = new AbsoluteCornerSize(0);

      // Initializes each edge to the default EdgeTreatment.
      topEdge = ShapeFactory.createDefaultEdgeTreatment();
      rightEdge = ShapeFactory.createDefaultEdgeTreatment();
      bottomEdge = ShapeFactory.createDefaultEdgeTreatment();
      leftEdge = ShapeFactory.createDefaultEdgeTreatment();
    }

    public Builder(@NonNull ShapeAppearanceModel model) {
      topLeftCorner = model.topLeftCorner;
      topRightCorner = model.topRightCorner;
      bottomRightCorner = model.bottomRightCorner;
      bottomLeftCorner = model.bottomLeftCorner;

      topLeftCornerSize = model.topLeftCornerSize;
      topRightCornerSize = model.topRightCornerSize;
      bottomRightCornerSize = model.bottomRightCornerSize;
      bottomLeftCornerSize = model.bottomLeftCornerSize;

      topEdge = model.topEdge;
      rightEdge = model.rightEdge;
      bottomEdge = model.bottomEdge;
      leftEdge = model.leftEdge;
    }

    /**
     * Gets the corner size for a given corner treatment.
     *
     * @param corner The corner treatment to get the corner size for.
     * @return The corner size, or -1 if there is no default corner size.
     */
    private static float getCornerSize(CornerTreatment corner) {
      // -1 doubles as "no size", so a treatment whose radius is exactly -1 is treated as having
      // none.
      if (corner instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) corner).radius;
      } else if (corner instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) corner).radius;
      } else {
        return -1;
      }
    }

    public Builder setTopLeftCornerSize(float cornerSize) {
      topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    public Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
      return setTopRightCorner(ShapeFactory.createCornerTreatment(cornerFamily))
          .setTopRightCornerSize(cornerSize);
    }

    /**
     * Sets the corner that will be used for the top-right corner of a shape.
     */
    public Builder setTopRightCorner(CornerTreatment topRightCorner) {
      // A treatment carrying a radius overwrites the current top-right size. Call the size setter
      // after this one, not before.
      this.topRightCorner = topRightCorner;

      float size = getCornerSize(topRightCorner);
      if (size != -1) {
        setTopRightCornerSize(size);
      }

      return this;
    }

    public Builder setTopRightCornerSize(float cornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setTopRightCornerSize(CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }

    /**
     * Creates a separate AbsoluteCornerSize for each corner, whereas the CornerSize overload
     * shares one instance across all four.
     */
    public Builder setAllCornerSizes(float cornerRadius) {
      return setTopLeftCornerSize(cornerRadius)
          .setTopRightCornerSize(cornerRadius)
          .setBottomRightCornerSize(cornerRadius)
          .setBottomLeftCornerSize(cornerRadius);
    }

    public Builder setAllCornerSizes(CornerSize cornerSize) {
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize);
    }

    public Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
      return setBottomLeftCorner(ShapeFactory.createCornerTreatment(cornerFamily))
          .setBottomLeftCornerSize(cornerSize);
    }

    /**
     * Sets the corner that will be used for the bottom-left corner of a shape.
     */
    public Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
      // Same rule as setTopRightCorner: a radius from the treatment overwrites any size set
      // before.
      this.bottomLeftCorner = bottomLeftCorner;

      float size = getCornerSize(bottomLeftCorner);
      if (size != -1) {
        setBottomLeftCornerSize(size);
      }

      return this;
    }

    public Builder setBottomLeftCornerSize(float cornerSize) {
      bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }

    public Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
      return setBottomRightCorner(ShapeFactory.createCornerTreatment(cornerFamily))
          .setBottomRightCornerSize(cornerSize);
    }

    /**
     * Sets the corner that will be used for the bottom-right corner of a shape.
     */
    public Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
      // Same rule as setTopRightCorner: a radius from the treatment overwrites any size set
      // before.
      this.bottomRightCorner = bottomRightCorner;

      float size = getCornerSize(bottomRightCorner);
      if (size != -1) {
        setBottomRightCornerSize(size);
      }

      return this;
    }

    public Builder setBottomRightCornerSize(float cornerSize) {
      bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    public Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
      return setTopLeftCorner(ShapeFactory.createCornerTreatment(cornerFamily))
          .setTopLeftCornerSize(cornerSize);
    }

    /**
     * Sets the corner that will be used for the top-left corner of a shape.
     */
    public Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
      // Same rule as setTopRightCorner: a radius from the treatment overwrites any size set
      // before.
      this.topLeftCorner = topLeftCorner;

      float size = getCornerSize(topLeftCorner);
      if (size != -1) {
        setTopLeftCornerSize(size);
      }

      return this;
    }
  }
}
