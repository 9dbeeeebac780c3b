/*
 * A decoration overlay that the user can drag, pinch, rotate, resize, recolor and delete. It
 * inflates an image with four control buttons and starts at the screen center. Touch listeners on
 * the controls and on the view change its position, layout size and rotation. On finger-up they
 * copy the result into the Decoration whose id equals this view's id in the Nails singleton list.
 * A hue seek bar is added to the parent on demand, and its progress is saved as that decoration's
 * hue when the bar is removed. State shared across gestures lives in currentX/currentY,
 * absoluteScaleLevel and seekBar.
 */
package com.ralnonix.nailstar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.filtering.HueSeekBarListener;
import com.ralnonix.nailstar.filtering.ImageFilterUtil;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.DisplayUtils;
import com.ralnonix.nailstar.utils.ResourceUtils;

import java.util.List;

public class ScalableImageView extends RelativeLayout {

    /**
     * Applied as raw pixels, with no dp conversion. The finger-up scale code subtracts it twice
     * from the image height.
     */
    public final static int PADDING = 15;
    private final int DEGREES_180 = 180;
    private final int DEGREES_90 = 90;
    private final int DEGREES_45 = 45;
    /**
     * Milliseconds to wait before attaching the parent touch listener. The constructor runs before
     * this view has a parent.
     */
    private final int DELAY = 100;
    private final int MOVE_IGNORE = 4;

    private Context context;

    private ImageView scaleControl;
    private ImageView rotateControl;
    private ImageView closeControl;
    private ImageView colorControl;

    private View seekBar;

    private FilterableImageView imageView;

    /**
     * Given in dp and turned into pixels once by initSizes. size is the starting side length, and
     * minViewSize/maxViewSize bound every resize through sizeIsNormal.
     */
    private int size = 100;
    private int minViewSize = 50;
    private int maxViewSize = 200;

    /**
     * Mirror the view's X/Y position and are kept in sync by the setX/setY overrides.
     */
    private float currentX = 0;
    private float currentY = 0;
    /**
     * Offset from the raw touch point to the view position, taken at ACTION_DOWN. It keeps the
     * grabbed point under the finger while dragging.
     */
    private float dx = 0;
    private float dy = 0;

    /**
     * Rotation in degrees when a rotate-control drag starts.
     */
    private float oldRotation = 0;
    /**
     * Finger angle around the pivot when a rotate-control drag starts, in radians.
     */
    private double deltaAngle = 0;

    /**
     * Counts single-finger move events across all drags and is never reset. It drives the skip
     * test in the move listener.
     */
    private int movesMade = 0;

    /**
     * When false, the move listener ignores touches and returns false.
     */
    private boolean clickable = true;

    private final String LOG_TAG = ScalableImageView.class.getSimpleName();

    /**
     * Cumulative scale relative to size. Pinch and scale-control gestures multiply into it, and
     * setAbsoluteScaleLevel overwrites it.
     */
    private float absoluteScaleLevel = 1.0f;

    /**
     * Read on finger-up to get the drawable's intrinsic size. Only the String and int setImage
     * variants change it.
     */
    private int imageResourceId = 0;

    /**
     * The order matters. Sizes are converted before they are used for layout params and centering,
     * and views are inflated before listeners are attached to them. Requesting focus lets
     * onFocusChanged hide the controls once another view takes focus.
     */
    public ScalableImageView(Context context) {
        super(context);
        this.context = context;

        initSizes();
        initViews();
        setLayoutParams(new FrameLayout.LayoutParams((int) (size * absoluteScaleLevel), (int) (size * absoluteScaleLevel)));
        setOnTouchListeners();
        setParentsOnTouchListener();
        setCenterPosition(context);
        imageView.setPadding(PADDING, PADDING, PADDING, PADDING);

        // Renders the view into a hardware layer, so moving and rotating it redraws from that
        // layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void initSizes() {
        size = DisplayUtils.dpToPx(context, size);
        minViewSize = DisplayUtils.dpToPx(context, minViewSize);
        maxViewSize = DisplayUtils.dpToPx(context, maxViewSize);
    }

    /**
     * Replaces the inflated image reference. Hue, padding and scale code then all act on the view
     * passed here.
     */
    public void setImageView(FilterableImageView imageView) {
        this.imageView = imageView;
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.custom_image_controls, this, true);

        imageView = (FilterableImageView) findViewById(R.id.control_image_view);

        rotateControl = (ImageView) findViewById(R.id.rotate_control_button);
        closeControl = (ImageView) findViewById(R.id.close_control_button);
        colorControl = (ImageView) findViewById(R.id.color_control_button);
        scaleControl = (ImageView) findViewById(R.id.scale_control_button);
    }

    private void setOnTouchListeners() {
        setColorTouchListener();
        setCloseTouchListener();
        setRotateTouchListener();
        setScaleTouchListener();
        setMoveTouchListener();
    }

    /**
     * Toggles the hue bar on ACTION_DOWN only. The first press builds and places it, and the next
     * press removes it and saves the hue. Returning true keeps the rest of the gesture on this
     * button.
     */
    private void setColorTouchListener() {
        colorControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (seekBar == null) {
                        buildSeekBar();
                        setSeekBarPosition();
                    } else {
                        removeSeekBarIfExists();
                    }
                }

                return true;
            }
        });
    }

    /**
     * Runs on whatever event arrives first, with no action check. The seek bar goes first because
     * removeSeekBarIfExists calls getParent, which has nothing to return once this view is
     * removed. Afterwards, list entries with this view's id are removed and the list is stored
     * back.
     */
    private void setCloseTouchListener() {
        closeControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                removeSeekBarIfExists();
                ((ViewGroup) getParent()).removeView(ScalableImageView.this);
                List<Decoration> decorations = Nails.getInstance().getDecorations();
                for (int i = 0; i < decorations.size(); i++) {
                    int id = getId();
                    if (decorations.get(i).getId() == id) {
                        decorations.remove(i);
                    }
                }
                Nails.getInstance().setDecorations(decorations);
                return false;
            }
        });
    }

    /**
     * On ACTION_MOVE, the finger's angle change since ACTION_DOWN is converted to degrees and
     * added to the starting rotation. For example, a finger that starts at 0 rad and moves to π/2
     * adds 90°. ACTION_UP stores the final rotation in the matching decoration.
     */
    private void setRotateTouchListener() {
        rotateControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        removeSeekBarIfExists();
                        prepareRotation(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double newAngle = calculateAngle(event) - deltaAngle;
                        double degrees = newAngle * (DEGREES_180 / Math.PI);
                        setRotation((float) degrees + oldRotation);
                        break;
                    case MotionEvent.ACTION_UP:
                        List<Decoration> decorations = Nails.getInstance().getDecorations();
                        for (int i = 0; i < decorations.size(); i++) {
                            int id = getId();
                            if (decorations.get(i).getId() == id) {
                                decorations.get(i).setRotation(getRotation());
                            }
                        }
                        break;
                }

                return true;
            }
        });
    }

    /**
     * scaleLevel is relative to the layout size captured at ACTION_DOWN, not to the previous move.
     * On ACTION_UP it is folded into absoluteScaleLevel and reset to 1.
     */
    private void setScaleTouchListener() {
        scaleControl.setOnTouchListener(new OnTouchListener() {
            private float scaleLevel = 1.0f;
            float distanceToCenter = 0;
            float centerX = 0;
            float centerY = 0;
            int layoutWidth = 0;
            int layoutHeight = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        removeSeekBarIfExists();
                        layoutWidth = getLayoutParams().width;
                        layoutHeight = getLayoutParams().height;
                        centerX = getX() + getPivotX();
                        centerY = getY() + getPivotY();
                        distanceToCenter = (float) Math.sqrt(Math.pow(centerX - event.getRawX(), 2) + Math.pow(centerY - event.getRawY(), 2));
                        break;
                    case MotionEvent.ACTION_UP:
                        absoluteScaleLevel = absoluteScaleLevel * scaleLevel;
                        scaleLevel = 1;

                        List<Decoration> decorations = Nails.getInstance().getDecorations();
                        for (int i = 0; i < decorations.size(); i++) {
                            int id = getId();
                            if (decorations.get(i).getId() == id) {
                                // Center X is normalized by kDisplayWidth. Center Y first
                                // subtracts squareViewY and is also divided by kDisplayWidth, so
                                // both axes share one unit.
                                decorations.get(i).setCenterX((getX() + (getWidth() / 2)) / Constants.kDisplayWidth);
                                decorations.get(i).setCenterY((getY() + (getHeight() / 2) - Constants.squareViewY) / Constants.kDisplayWidth);
                                decorations.get(i).setDecorationWidth(getWidth());
                                decorations.get(i).setDecorationHeight(getHeight());

                                Drawable originalDrawable = ScalableImageView.this.context.getResources().getDrawable(imageResourceId);
                                int originalDecorationHeight = originalDrawable.getIntrinsicHeight();
                                int originalDecorationWidth = originalDrawable.getIntrinsicWidth();

                                // This is the drawn image height: view height minus padding on
                                // both sides. For drawables wider than tall it becomes height
                                // times height/width. Example: intrinsic 200x100 with a 230 px
                                // view gives 200, then 100*200/200 = 100, so scale =
                                // 100/kDisplayWidth.
                                float decorationResizeHeight = imageView.getHeight() - (2 * PADDING);
                                if (originalDecorationWidth > originalDecorationHeight) {
                                    decorationResizeHeight = (originalDecorationHeight * decorationResizeHeight) / originalDecorationWidth;
                                }
                                float scale = decorationResizeHeight / Constants.kDisplayWidth;
                                decorations.get(i).setScale(scale);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentTouchX = event.getRawX();
                        float currentTouchY = event.getRawY();
                        float currentDistanceToCenter = (float) Math.sqrt(Math.pow(centerX - currentTouchX, 2) + Math.pow(centerY - currentTouchY, 2));
                        float distanceDiff = currentDistanceToCenter / distanceToCenter;
                        float oldScaleLevel = scaleLevel;
                        // The distance ratio is damped by √2. Example: a finger moving from 100 to
                        // 150 px from the center gives ratio 1.5, so scaleLevel ≈ 1 + 0.5/1.414 ≈
                        // 1.354, and a 200 px layout becomes 270 px.
                        scaleLevel = (float) (1 + (distanceDiff - 1) / Math.sqrt(2));
                        int newWidth = (int) (layoutWidth * scaleLevel);
                        int newHeight = (int) (layoutHeight * scaleLevel);
                        if (sizeIsNormal(newWidth, newHeight)) {
                            setViewSize(newWidth, newHeight);
                        } else {
                            // A rejected size restores the last accepted level, so ACTION_UP
                            // multiplies in only a size that was actually applied.
                            scaleLevel = oldScaleLevel;
                        }

                        // setViewSize changes the layout params in place. Toggling to GONE and
                        // back requests a new layout that picks them up.
                        hideControls();
                        showControls();
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Every event on the body first takes focus and brings the view to the front. It also moves
     * the matching decoration to the end of the list, so list order follows stacking order.
     * getAction is compared unmasked, so secondary-pointer down and up events match no case and
     * fall through the switch.
     */
    private void setMoveTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
			float distance = 0;
			float scaleLevel = 1;
			boolean multitouch = false;
			double originAngle = 0;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (clickable) {
					view.requestFocus();
					bringToFront();

					List<Decoration> decorations = Nails.getInstance()
							.getDecorations();
					for (int i = 0; i < decorations.size(); i++) {
						int id = getId();
						if (decorations.get(i).getId() == id) {
							Decoration temp = decorations.get(i);
							decorations.remove(i);
							decorations.add(temp);
							break;
						}
					}

					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						removeSeekBarIfExists();
						showControls();

						// Example: view at x=300 and finger down at raw 350 give dx = -50. When
						// the finger moves to 400, the view goes to 350.
						dx = currentX - event.getRawX();
						dy = currentY - event.getRawY();

						break;
					case MotionEvent.ACTION_UP:
						// Resets the gesture state so the next two-finger move starts with fresh
						// reference angle and distance.
						multitouch = false;
						distance = 0;
						originAngle = 0;

						List<Decoration> decorationDrawables = Nails
								.getInstance().getDecorations();
						for (int i = 0; i < decorationDrawables.size(); i++) {
							int id = getId();
							if (decorationDrawables.get(i).getId() == id) {
								decorationDrawables
										.get(i)
										.setCenterX(
												(getX() + (getWidth() / 2))
														/ Constants.kDisplayWidth);
								decorationDrawables
										.get(i)
										.setCenterY(
												(getY() + (getHeight() / 2) - Constants.squareViewY)
														/ Constants.kDisplayWidth);
								decorationDrawables.get(i).setDecorationWidth(
										getWidth());
								decorationDrawables.get(i).setDecorationHeight(
										getHeight());

								Drawable originalDrawable = ScalableImageView.this.context
										.getResources().getDrawable(
												imageResourceId);
								int originalDecorationHeight = originalDrawable
										.getIntrinsicHeight();
								int originalDecorationWidth = originalDrawable
										.getIntrinsicWidth();

								float decorationResizeHeight = imageView
										.getHeight() - (2 * PADDING);
								if (originalDecorationWidth > originalDecorationHeight) {
									decorationResizeHeight = (originalDecorationHeight * decorationResizeHeight)
											/ originalDecorationWidth;
								}
								float scale = decorationResizeHeight
										/ Constants.kDisplayWidth;

								decorationDrawables.get(i).setScale(scale);

								decorationDrawables.get(i).setRotation(
										getRotation());
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// multitouch stays true until ACTION_UP. A finger left after a pinch
						// therefore does not drag the view.
						if (event.getPointerCount() == 2) {
							multitouch = true;
							double angle = calculateAngle(event.getX(),
									event.getX(1), event.getY(),
									event.getY(1));
							// Zero means "no reference angle yet", so the first two-finger move
							// only records it. Each later move adds the difference from the last
							// angle to the current rotation, then takes its angle as the reference.
							if (originAngle != 0) {
								double newRotation = (angle - originAngle)
										* (DEGREES_180 / Math.PI);
								setRotation((float) newRotation
										+ getRotation());
								originAngle = angle;
							} else {
								originAngle = angle;
							}

							float currentTouchDistance = (float) Math
									.sqrt(Math.pow(
											event.getX() - event.getX(1), 2)
											+ Math.pow(
													event.getY()
															- event.getY(1),
													2));

							// Zero distance means no reference yet. Each accepted resize takes the
							// current distance as the new reference, so scaleLevel is a step ratio
							// that is multiplied into absoluteScaleLevel. A rejected resize keeps
							// the old reference.
							if (distance == 0) {
								distance = currentTouchDistance;
							} else {
								scaleLevel = currentTouchDistance
										/ distance;
								int width = getLayoutParams().width;
								int height = getLayoutParams().height;
								int newWidth = (int) (width * scaleLevel);
								int newHeight = (int) (height * scaleLevel);

								if (sizeIsNormal(newWidth, newHeight)) {
									setViewSize(newWidth, newHeight);
									distance = currentTouchDistance;

									absoluteScaleLevel = absoluteScaleLevel
											* scaleLevel;
								}
							}

						} else if (!multitouch) {
							// one of every MOVE_IGNORE move events is skipped
							if (++movesMade % MOVE_IGNORE != 2) {
								currentX = event.getRawX() + dx;
								currentY = event.getRawY() + dy;
								setX(currentX);
								setY(currentY);

								removeSeekBarIfExists();
							}
						}
						break;
					}
					return true;
				}

				return false;
			}
		});
    }

    /**
     * Both sides must lie within minViewSize..maxViewSize, bounds included.
     */
    private boolean sizeIsNormal(int newWidth, int newHeight) {
        if (newWidth < minViewSize || newHeight < minViewSize || newWidth > maxViewSize || newHeight > maxViewSize) {
            return false;
        }

        return true;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public float getHue() {
        return imageView.getHue();
    }

    /**
     * Applies the hue to the image view through ImageFilterUtil.
     */
    public void filterHue(float hue) {
        ImageFilterUtil.filterHue(imageView, hue, true, false, true);
    }

    public float getAbsoluteScaleLevel() {
        return absoluteScaleLevel;
    }

    /**
     * Always yields a square of size times scale, whatever the earlier aspect ratio. Example: size
     * 200 px and scale 1.5 give 300x300.
     */
    public void setAbsoluteScaleLevel(float scaleLevel) {
        this.absoluteScaleLevel = scaleLevel;
        setLayoutParams(new FrameLayout.LayoutParams((int) (size * absoluteScaleLevel), (int) (size * absoluteScaleLevel)));
    }

    /**
     * Both overrides also record the position in currentX/currentY, which the next drag offset is
     * computed from.
     */
    @Override
    public void setX(float x) {
        super.setX(x);
        currentX = x;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        currentY = y;
    }

    /**
     * Resolves the name through ResourceUtils and keeps the id for later intrinsic-size lookups.
     */
    public void setImage(String imageName) {
        imageResourceId = ResourceUtils.getImageIdByName(context, imageName);
        imageView.setImageResource(imageResourceId);
    }

    public void setImage(int resId) {
        imageResourceId = resId;
        imageView.setImageResource(resId);
    }

    public void setImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    /**
     * Adds 200 px to each side before scaling. Example: 100x50 at scale 1 gives a 300x250 layout.
     */
    public void setLayoutSize(int width, int height) {
        setLayoutParams(new FrameLayout.LayoutParams((int) ((width + 200) * absoluteScaleLevel), (int) ((height + 200) * absoluteScaleLevel)));
    }

    public FilterableImageView getImageView() {
        return imageView;
    }

    /**
     * Also stores the flag that the move listener checks before acting on a touch.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        this.clickable = clickable;
    }

    public void showControls() {
        // Draws the border behind the image and shows all four controls. hideControls undoes both.
        imageView.setBackgroundResource(R.drawable.border);
        rotateControl.setVisibility(VISIBLE);
        closeControl.setVisibility(VISIBLE);
        colorControl.setVisibility(VISIBLE);
        scaleControl.setVisibility(VISIBLE);
    }

    public void hideControls() {
        imageView.setBackgroundResource(0);
        rotateControl.setVisibility(GONE);
        closeControl.setVisibility(GONE);
        colorControl.setVisibility(GONE);
        scaleControl.setVisibility(GONE);
    }

    /**
     * The bar is inflated without a parent, so its layout params are set here. It is 90% of the
     * screen width and offset 5% from the left, which centers it. Example: a 1080 px screen gives
     * a 972 px bar at x=54.
     */
    private void buildSeekBar() {
        seekBar = LayoutInflater.from(context).inflate(R.layout.custom_seek_bar, null);
        SeekBar mSeekBar = (SeekBar) seekBar.findViewById(R.id.seekbar);
        HueSeekBarListener hueSeekBarListener = new HueSeekBarListener(imageView);
        hueSeekBarListener.setDecorationHue(true);
        mSeekBar.setOnSeekBarChangeListener(hueSeekBarListener);
        int displayWidth = DisplayUtils.getScreenWidth(context);
        int seekBarWidth = displayWidth * 90 / 100;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(seekBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(lp);
        seekBar.setX(displayWidth * 10 / 100 / 2);


        Bitmap colorSliderBubble = BitmapFactory.decodeResource(getResources(), R.drawable.color_slider_btn);
        Bitmap mutableBitmap = Bitmap.createScaledBitmap(colorSliderBubble, DisplayUtils.dpToPx(context, 35), DisplayUtils.dpToPx(context, 35), false);
        colorSliderBubble.recycle();
        mSeekBar.setThumb(new BitmapDrawable(getResources(), mutableBitmap));

        // Maps hue to progress as 100*(hue+0.5), so hue 0 gives 50. removeSeekBarIfExists applies
        // the inverse.
        mSeekBar.setProgress((int) (100 * (imageView.getHue() + 0.5f)));
        ((ViewGroup) getParent()).addView(seekBar);
    }

    /**
     * Saves the bar's hue into the matching decoration before removing the bar. Example: progress
     * 75 gives 0.75-0.5 = 0.25. Clearing the field lets the color button build a new bar next
     * time.
     */
    public void removeSeekBarIfExists() {
        if (seekBar != null) {
            SeekBar mSeekBar = (SeekBar) seekBar.findViewById(R.id.seekbar);

            List<Decoration> decorations = Nails.getInstance().getDecorations();
            for (int i = 0; i < decorations.size(); i++) {
                int id = getId();
                if (decorations.get(i).getId() == id) {
                    float newHue = (mSeekBar.getProgress() / 100f) - 0.5f;
                    decorations.get(i).setHue(newHue);
                }
            }
            ((ViewGroup) getParent()).removeView(seekBar);
            seekBar = null;
        }
    }

    /**
     * Touching the parent hides the controls and closes the hue bar. The listener returns false,
     * so it does not consume the event.
     */
    private void setParentsOnTouchListener() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final ViewGroup parent = (ViewGroup) getParent();
                parent.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        parent.requestFocus();
                        hideControls();

                        removeSeekBarIfExists();

                        return false;
                    }
                });
            }
        }, DELAY);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (!gainFocus) {
            hideControls();
            removeSeekBarIfExists();
        }
    }

    /**
     * Places the top-left corner so that a size-by-size square sits at the screen center. Example:
     * a 1080x1920 screen with size 200 gives (440, 860).
     */
    private void setCenterPosition(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeigth = DisplayUtils.getScreenHeight(context);
        currentX = (screenWidth / 2) - (size / 2);
        currentY = (screenHeigth / 2) - (size / 2);
        setX(currentX);
        setY(currentY);
    }

    /**
     * Puts the bar just below the view and adds room for the corners of a rotated view. At 45° the
     * extra is half of diagonal minus height, and it scales linearly toward 0 at multiples of 90°.
     * Example: 200x200 rotated 30° gives (282.8-200)/2 * 30/45 ≈ 27.6. 60° folds to 30° and gives
     * the same.
     */
    private void setSeekBarPosition() {
        int oldHeight = getHeight();
        int newWidth = (int) (getWidth() * getScaleX());
        int newHeight = (int) (getHeight() * getScaleY());

        float rotation = Math.abs(getRotation() % DEGREES_90);

        float heightIncrease = ((float) Math.sqrt(Math.pow(newWidth, 2) + Math.pow(newHeight, 2)) - newHeight) / 2.0f;
        if (rotation > DEGREES_45) {
            rotation = DEGREES_90 - rotation;
        }
        rotation = rotation / DEGREES_45;
        heightIncrease *= rotation;

        float newY = getY() + oldHeight + ((newHeight - oldHeight) / 2) + heightIncrease;
        seekBar.setY(newY);
    }

    private void prepareRotation(MotionEvent event) {
        deltaAngle = calculateAngle(event);
        oldRotation = getRotation();
    }

    /**
     * Angle of the raw touch around the view's pivot, in radians from atan2, so within -π..π.
     */
    private double calculateAngle(MotionEvent event) {
        return Math.atan2(event.getRawY() - (getY() + getPivotY()), event.getRawX() - (getX() + getPivotX()));
    }

    /**
     * Angle of the line from the second pointer to the first.
     */
    private double calculateAngle(float x1, float x2, float y1, float y2) {
        return Math.atan2(y1 - y2, x1 - x2);
    }

    /**
     * Shifts the position by half the size change so the view grows around its center. Example:
     * width 200→260 moves x left by 30.
     */
    private void setViewSize(int newWidth, int newHeight) {
        currentX = getX() - ((newWidth - getLayoutParams().width) / 2);
        currentY = getY() - ((newHeight - getLayoutParams().height) / 2);
        setX(currentX);
        setY(currentY);

        getLayoutParams().width = newWidth;
        getLayoutParams().height = newHeight;
    }
}
