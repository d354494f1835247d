// Stand-in for Google Play services, which Robolectric doesn't have: the map view. It draws the
// polygons and markers of its GoogleMap plainly on a flat background in Web Mercator projection
// (no tiles), shows a marker's info window when the marker is tapped and has optional zoom
// buttons.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

final class PlainMapView extends FrameLayout {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    final GoogleMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View zoomControls;
    private View infoWindow;
    private Marker infoMarker;

    PlainMapView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(0xFFE9EEF2);
        map = new GoogleMap(this);
    }

    private float worldSize(float zoom) {
        return (float) (256 * density * Math.pow(2, zoom));
    }

    private static double mercatorX(LatLng point) {
        return (point.longitude + 180.0) / 360.0;
    }

    private static double mercatorY(LatLng point) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, point.latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        CameraPosition camera = map.camera;
        float world = worldSize(camera.zoom);
        float x = (float) (getWidth() / 2f + (mercatorX(point) - mercatorX(camera.target)) * world);
        float y = (float) (getHeight() / 2f + (mercatorY(point) - mercatorY(camera.target)) * world);
        return new PointF(x, y);
    }

    /**
     * The camera that shows the whole box inside the view, less the padding on each side.
     */
    CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = mercatorX(bounds.southwest);
        double east = mercatorX(bounds.northeast);
        double north = mercatorY(bounds.northeast);
        double south = mercatorY(bounds.southwest);
        double centerY = (north + south) / 2;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
        LatLng center = new LatLng(lat, (west + east) / 2 * 360.0 - 180.0);

        float width = (getWidth() > 0 ? getWidth() : 320 * density) - 2 * padding;
        float height = (getHeight() > 0 ? getHeight() : 320 * density) - 2 * padding;
        double dx = Math.max(east - west, 1e-9);
        double dy = Math.max(south - north, 1e-9);
        double scale = Math.min(Math.max(width, 1) / dx, Math.max(height, 1) / dy) / (256 * density);
        float zoom = (float) (Math.log(scale) / Math.log(2));
        return new CameraPosition(center, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    void whenLaidOut(Runnable action) {
        post(action);
    }

    void showZoomControls(boolean show) {
        if (show && zoomControls == null) {
            LinearLayout controls = new LinearLayout(getContext());
            controls.setOrientation(LinearLayout.VERTICAL);
            controls.addView(zoomButton("+", 1));
            controls.addView(zoomButton("\u2212", -1));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.END);
            addView(controls, lp);
            zoomControls = controls;
        } else if (!show && zoomControls != null) {
            removeView(zoomControls);
            zoomControls = null;
        }
    }

    private Button zoomButton(String label, int step) {
        Button button = new Button(getContext());
        button.setText(label);
        // Only whole zoom steps within 2 to 21, keeping the target. The real map view also pans,
        // pinches and flings, and this view has none of those gestures.
        button.setOnClickListener(v -> {
            CameraPosition camera = map.camera;
            float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom + step));
            map.camera = new CameraPosition(camera.target, zoom);
            placeInfoWindow();
            invalidate();
        });
        return button;
    }

    void onMarkerRemoved(Marker marker) {
        if (infoWindow != null && (marker == null || marker == infoMarker)) {
            removeView(infoWindow);
            infoWindow = null;
            infoMarker = null;
        }
    }

    private void showInfoWindow(Marker marker) {
        onMarkerRemoved(null);
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The contents view becomes the whole window here. Play services places it inside
                // its default framed window.
                window = map.infoWindowAdapter.getInfoContents(marker);
            }
        }
        // This fallback shows only the title, while the real default window also shows the
        // marker's snippet.
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(getContext());
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            int pad = (int) (8 * density);
            title.setPadding(pad, pad, pad, pad);
            window = title;
        }
        if (window == null) {
            return;
        }
        window.setOnClickListener(v -> {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        infoMarker = marker;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        infoWindow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        PointF p = toScreen(infoMarker.getPosition());
        infoWindow.setTranslationX(p.x - infoWindow.getMeasuredWidth() / 2f);
        infoWindow.setTranslationY(p.y - markerSize() - infoWindow.getMeasuredHeight());
    }

    private float markerSize() {
        return 32 * density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float size = markerSize();
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                PointF p = toScreen(marker.getPosition());
                if (Math.abs(event.getX() - p.x) <= size / 2 && event.getY() <= p.y && event.getY() >= p.y - size) {
                    // By default, Play services also moves the camera to a tapped marker; here
                    // only the window opens.
                    showInfoWindow(marker);
                    return true;
                }
            }
            onMarkerRemoved(null);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polygon polygon : map.polygons) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polygon.getPoints()) {
                PointF p = toScreen(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        float size = markerSize();
        for (Marker marker : map.markers) {
            PointF p = toScreen(marker.getPosition());
            Drawable icon = null;
            if (marker.getIcon() != null) {
                try {
                    icon = getContext().getDrawable(marker.getIcon().resourceId);
                } catch (RuntimeException e) {
                    icon = null;
                }
            }
            if (icon != null) {
                icon.setBounds((int) (p.x - size / 2), (int) (p.y - size), (int) (p.x + size / 2), (int) p.y);
                icon.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFD32F2F);
                canvas.drawCircle(p.x, p.y - size / 2, size / 3, paint);
            }
            if (marker.getTitle() != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                paint.setTextSize(12 * density);
                paint.setTextAlign(Paint.Align.CENTER);
                // Titles are drawn under every marker here. The real map shows a title only in the
                // info window.
                canvas.drawText(marker.getTitle(), p.x, p.y + 14 * density, paint);
            }
        }
    }
}
