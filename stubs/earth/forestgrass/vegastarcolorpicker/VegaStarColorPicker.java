package earth.forestgrass.vegastarcolorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import earth.rasull.forestgrass.affirmator.R;

/**
 * Stand-in for the colour picker library's activity (the library is not served by any registry).
 * It is started for result with the extras of VegaStarColorPickerSettingsConst and answers
 * RESULT_OK with VegaStarColorPickerResultConst.HEX_HTML = the chosen "#AARRGGBB" (alpha FF
 * without alpha support); back cancels. The hue is picked on paletteMultiColor, saturation
 * (left to right) and brightness (top to bottom) on paletteSingleColor, the alpha on alphaBar.
 */
public class VegaStarColorPicker extends Activity {

    private final float[] hsv = new float[]{0, 0, 1};
    /**
     * The chosen colour without its alpha; recomputed from hsv only when a palette is touched, so
     * a start colour comes back unchanged.
     */
    private int rgb = Color.WHITE;
    private int alpha = 0xFF;
    private View paletteSingleColorLayer1;
    private View resultPreviewColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vega_star_color_picker);
        Intent intent = getIntent();
        boolean alphaSupport = VegaStarColorPickerSettingsConst.ALPHA_SUPPORT_YES.equals(
                intent.getStringExtra(VegaStarColorPickerSettingsConst.ALPHA_SUPPORT));

        setCaption(R.id.currentColorMsg, intent.getStringExtra(VegaStarColorPickerSettingsConst.CURRENT_COLOR_MESSAGE));
        setCaption(R.id.selectColorMsg, intent.getStringExtra(VegaStarColorPickerSettingsConst.SELECT_COLOR_MESSAGE));
        setCaption(R.id.selectAlphaMsg, intent.getStringExtra(VegaStarColorPickerSettingsConst.SELECT_ALPHA_MESSAGE));
        setCaption(R.id.selectedColorMsg, intent.getStringExtra(VegaStarColorPickerSettingsConst.SELECTED_COLOR_MESSAGE));

        View currentColor = findViewById(R.id.currentColor);
        String startColor = intent.getStringExtra(VegaStarColorPickerSettingsConst.COLOR_ON_START);
        if (startColor != null && startColor.length() > 0) {
            try {
                int color = Color.parseColor(startColor);
                Color.colorToHSV(color, hsv);
                rgb = color | 0xFF000000;
                alpha = Color.alpha(color);
                currentColor.setBackgroundColor(color);
            } catch (IllegalArgumentException e) {
                Log.w(VegaStarColorPickerConst.LOG_TAG, "bad start colour " + startColor);
            }
        }
        if (!alphaSupport) {
            alpha = 0xFF;
            findViewById(R.id.alphaBox).setVisibility(View.GONE);
        }

        View paletteMultiColor = findViewById(R.id.paletteMultiColor);
        paletteMultiColor.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}));
        paletteMultiColor.setOnTouchListener(onPaletteTouch);

        View paletteSingleColor = findViewById(R.id.paletteSingleColor);
        paletteSingleColorLayer1 = findViewById(R.id.paletteSingleColorLayer1);
        findViewById(R.id.paletteSingleColorLayer2).setBackground(new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.WHITE, Color.TRANSPARENT}));
        findViewById(R.id.paletteSingleColorLayer3).setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.BLACK}));
        paletteSingleColor.setOnTouchListener(onPaletteTouch);

        SeekBar alphaBar = (SeekBar) findViewById(R.id.alphaBar);
        alphaBar.setMax(0xFF);
        alphaBar.setProgress(alpha);
        alphaBar.setOnSeekBarChangeListener(onAlphaChange);

        resultPreviewColor = findViewById(R.id.resultPreviewColor);

        Button saveButton = (Button) findViewById(R.id.saveButton);
        String okText = intent.getStringExtra(VegaStarColorPickerSettingsConst.OK_BUTTON_TEXT);
        if (okText != null) {
            saveButton.setText(okText);
        }
        String okColor = intent.getStringExtra(VegaStarColorPickerSettingsConst.OK_BUTTON_COLOR);
        if (okColor != null && okColor.length() > 0) {
            saveButton.setBackgroundColor(Color.parseColor(okColor));
        }
        String okTextColor = intent.getStringExtra(VegaStarColorPickerSettingsConst.OK_BUTTON_TEXT_COLOR);
        if (okTextColor != null && okTextColor.length() > 0) {
            saveButton.setTextColor(Color.parseColor(okTextColor));
        }
        saveButton.setOnClickListener(onSave);

        showColor();
    }

    private void setCaption(int id, String text) {
        if (text != null) {
            ((TextView) findViewById(id)).setText(text);
        }
    }

    private int getColor() {
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    private void showColor() {
        paletteSingleColorLayer1.setBackgroundColor(Color.HSVToColor(new float[]{hsv[0], 1, 1}));
        resultPreviewColor.setBackgroundColor(getColor());
    }

    private static float part(float position, int size) {
        return size > 0 ? Math.max(0, Math.min(1, position / size)) : 0;
    }

    private final View.OnTouchListener onPaletteTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.paletteMultiColor) {
                // 360 is the same hue as 0
                hsv[0] = part(event.getX(), v.getWidth()) * 359.9f;
            } else {
                hsv[1] = part(event.getX(), v.getWidth());
                hsv[2] = 1 - part(event.getY(), v.getHeight());
            }
            rgb = Color.HSVToColor(hsv);
            showColor();
            return true;
        }
    };

    private final SeekBar.OnSeekBarChangeListener onAlphaChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            alpha = progress;
            showColor();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final View.OnClickListener onSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent result = new Intent();
            result.putExtra(VegaStarColorPickerResultConst.HEX_HTML, String.format("#%08X", getColor()));
            setResult(RESULT_OK, result);
            finish();
        }
    };
}
