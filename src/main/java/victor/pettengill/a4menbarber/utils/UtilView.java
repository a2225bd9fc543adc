/*
 * Shared helpers for navigation and view styling, reached through one lazily created instance. The
 * goToActivity family and goToActivityFromFragment build an Intent for the target class, start it
 * plainly or for a result, apply an optional slide transition chosen by an animation constant, and
 * optionally finish the caller; the shorter overloads only fill in defaults for the fullest forms.
 * loadFragment places a fragment in a container on the back stack, and unloadFragment slides a
 * fragment's view out, removes the fragment and then calls back. finish closes a screen, opening
 * MainActivity instead when that screen is the last in its task.
 */
package victor.pettengill.a4menbarber.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import static victor.pettengill.a4menbarber.constant.Animation.SLIDE_LEFT_RIGHT;
import static victor.pettengill.a4menbarber.constant.Animation.SLIDE_RIGHT_LEFT;
import static victor.pettengill.a4menbarber.constant.Animation.SLIDE_UP_BOTTOM;

import victor.pettengill.a4menbarber.MainActivity;
import victor.pettengill.a4menbarber.R;

public class UtilView {

    /**
     * Called once a fragment passed to unloadFragment has been removed, or at once when it had no
     * view.
     */
    public interface OnFragmentCallback {
        public void onFragmentUnloaded();
    }

    private static UtilView sUtilViews;

    /**
     * Creates the instance on the first call; the class holds no other state, so every call
     * returns the same helper.
     */
    public static UtilView getInstance() {

        if(sUtilViews == null) {
            sUtilViews = new UtilView();
        }

        return sUtilViews;

    }

    /**
     * Starts the target for a result when requestCodeForResult is non-null, otherwise plainly,
     * adding bundle as extras when given; a null activity makes the call do nothing. animation
     * picks one of three slide transitions, and isFinish closes the caller after the start.
     */
    public void goToActivity(
            final Activity activity, final Class<?> to,
            final Bundle bundle, final boolean isFinish,
            final String animation, final Integer requestCodeForResult) {

        if(activity == null) {
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers may navigate from background callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(activity, to);

                if(requestCodeForResult != null) {
                    if(bundle != null) {
                        activity.startActivityForResult(intent.putExtras(bundle), requestCodeForResult);
                    }
                    else {
                        activity.startActivityForResult(intent, requestCodeForResult);
                    }
                }
                else {
                    if(bundle != null) {
                        // This branch builds a fresh Intent instead of reusing intent; both name
                        // the same target.
                        activity.startActivity(new Intent(activity, to).putExtras(bundle));
                    }
                    else {
                        activity.startActivity(new Intent(activity, to));
                    }
                }

                // overridePendingTransition applies to the transition just started, so it must
                // follow the start call; a string matching none of the constants keeps the system
                // default.
                if(animation != null) {
                    if(animation.equals(SLIDE_RIGHT_LEFT)) {
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if(animation.equals(SLIDE_LEFT_RIGHT)) {
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                    else if(animation.equals(SLIDE_UP_BOTTOM)) {
                        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
                    }
                }

                // Finishing after the start removes the caller from the back stack, so Back skips
                // it.
                if(isFinish) {
                    activity.finish();
                }

            }
        });


    }

    /**
     * Fragment counterpart: the start goes through the fragment, so a result is delivered to the
     * fragment's onActivityResult, while transitions and finishing go through its host activity.
     * Returns early when the fragment is null or not attached.
     */
    public void goToActivityFromFragment(Activity activity, final Fragment fragment, final Class<?> to, final Bundle bundle, final boolean isFinish, final String animation, final Integer requestCodeForResult) {

        if(fragment == null || fragment.getActivity() == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(fragment.getContext(), to);

                if(requestCodeForResult != null) {
                    if(bundle != null) {
                        // Only when a bundle is given is the request code also copied into the
                        // Intent under REQUEST_CODE, where the started screen can read it.
                        intent.putExtra("REQUEST_CODE", requestCodeForResult);
                        fragment.startActivityForResult(intent.putExtras(bundle), requestCodeForResult);
                    }
                    else {
                        fragment.startActivityForResult(intent, requestCodeForResult);
                    }
                }
                else {
                    if(bundle != null) {
                        fragment.startActivity(new Intent(fragment.getContext(), to).putExtras(bundle));
                    }
                    else {
                        fragment.startActivity(new Intent(fragment.getContext(), to));
                    }
                }

                // Only the two horizontal slides are handled on this path; SLIDE_UP_BOTTOM or any
                // other value keeps the default transition.
                if(animation != null) {
                    if(animation.equals(SLIDE_RIGHT_LEFT)) {
                        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if(animation.equals(SLIDE_LEFT_RIGHT)) {
                        fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }

                if(isFinish) {
                    fragment.getActivity().finish();
                }

            }
        });


    }

    /**
     * Same as the full form with no request code; isFinish and animation pass through unchanged.
     */
    public void goToActivity(Activity activity, Class<?> to, Bundle bundle, boolean isFinish, String animation) {
        goToActivity(activity, to, bundle, isFinish, animation,null);
    }

    /**
     * Same as the full fragment form with no request code.
     */
    public void goToActivityFromFragment(Activity activity, final Fragment fragment, final Class<?> to, final Bundle bundle, final boolean isFinish, final String animation) {
        goToActivityFromFragment(activity,fragment, to, bundle, isFinish, animation, null);
    }

    /**
     * No bundle, animation or request code; only isFinish is chosen.
     */
    public void goToActivity(Activity activity, Class<?> to, boolean isFinish) {
        goToActivity(activity, to, null, isFinish, null,null);
    }

    /**
     * This overload and those below it finish the calling activity by default, except the one with
     * a request code, whose caller stays to receive the result.
     */
    public void goToActivity(Activity activity, Class<?> to) {
        goToActivity(activity, to,true);
    }

    public void goToActivity(Activity activity, Class<?> to, Bundle bundle) {
        goToActivity(activity, to, bundle, true, null,null);
    }

    public void goToActivity(Activity activity, Class<?> to, Bundle bundle, Integer requestCodeForResult) {
        goToActivity(activity, to, bundle, false, null, requestCodeForResult);
    }


    /**
     * Finishes the caller and applies the named transition, with no extras.
     */
    public void goToActivity(Activity activity, Class<?> to, String animation) {
        goToActivity(activity, to, null, true, animation,null);
    }

    @NonNull
    public Spanned fromHtml(@NonNull String html, int flags) {

        // The flags apply only from API 24. Older releases ignore them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html,flags);
        } else {
            return Html.fromHtml(html);
        }

    }

    /**
     * Replaces the content of container id inside from's own view hierarchy with to, through the
     * child fragment manager. Arguments are set only when bundle is non-null, so an existing
     * argument bundle on to is kept otherwise.
     */
    public void loadFragment(Fragment from, Fragment to, int id, Bundle bundle) {

        if (bundle != null) {
            to.setArguments(bundle);
        }

        FragmentManager fragmentManager = from.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Zero as the exit animation makes the replaced fragment leave without animation.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0);
        transaction.replace(id, to);
        // Adding to the back stack lets Back undo the replace and bring back the previous
        // fragment.
        transaction.addToBackStack(null);
        // commit runs asynchronously and throws if called after the host's state has been saved.
        transaction.commit();

    }

    /**
     * Same as above for a container placed directly in an activity, using its support fragment
     * manager.
     */
    public void loadFragment(FragmentActivity from, Fragment to, int id, Bundle bundle) {

        if (bundle != null) {
            to.setArguments(bundle);
        }

        FragmentManager fragmentManager = from.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0);
        transaction.replace(id, to);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Slides to's view out to the top and, when the animation ends, removes to from from's child
     * fragments, then calls callback. If to has no view, callback runs at once and no removal is
     * made.
     */
    public void unloadFragment(final Fragment from, final Fragment to, final OnFragmentCallback callback) {

        View view = to.getView();

        if(view == null) {
            callback.onFragmentUnloaded();
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(from.getContext(), R.anim.slide_out_top);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {

                    FragmentManager childFragmentManager = from.getChildFragmentManager();
                    FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
                    childFragmentTransaction.remove(to);
                    // The removal runs after the animation, when the host's state may already be
                    // saved, so commitAllowingStateLoss is used to avoid the exception a plain
                    // commit throws then; the removal may be lost if state is restored.
                    childFragmentTransaction.commitAllowingStateLoss();
                    callback.onFragmentUnloaded();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);

    }


    /**
     * Activity version of the above: to is removed through the activity's support fragment
     * manager, with the same shortcut when to has no view.
     */
    public void unloadFragment(final FragmentActivity from, final Fragment to, final OnFragmentCallback callback) {

        View view = to.getView();

        if(view == null) {
            callback.onFragmentUnloaded();
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(from, R.anim.slide_out_top);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                try {

                    FragmentManager childFragmentManager = from.getSupportFragmentManager();
                    FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
                    childFragmentTransaction.remove(to);
                    childFragmentTransaction.commitAllowingStateLoss();
                    callback.onFragmentUnloaded();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);

    }


    /**
     * Paints view's background in a solid color with a stroke of strokeSize pixels; shape takes a
     * GradientDrawable shape constant.
     */
    public void borderView(View view, int color, int strokeColor, int shape, int strokeSize) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(shape);
        // Eight zero radii, one pair per corner, give square corners; radii affect only the
        // rectangle shape.
        gradientDrawable.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(strokeSize, strokeColor);
        view.setBackground(gradientDrawable);

    }

    /**
     * Closes the activity with the given transition and sets no result.
     */
    public void finish(Activity activity,  String animation) {
        finish(activity, animation, null, null, null);
    }

    /**
     * Sets a result only when paramName is non-null, carrying one string extra; resultCode must
     * then be non-null to unbox. At the root of its task the activity opens MainActivity and is
     * finished by that call; otherwise it simply finishes.
     */
    public void finish(Activity activity,  String animation, Integer resultCode, String paramName, String paramValue) {

        if(paramName != null) {

            Intent intent = new Intent();
            intent.putExtra(paramName, paramValue);
            activity.setResult(resultCode, intent);

        }

        // Finishing the task root alone would leave the task empty, so MainActivity is started
        // first; goToActivity then finishes the activity and applies animation, including
        // SLIDE_UP_BOTTOM.
        if(activity.isTaskRoot()) {
            UtilView.getInstance().goToActivity(activity, MainActivity.class, null, true, animation);
        }

        else {

            activity.finish();

            // equals is called on the constant, so a null animation matches nothing and keeps the
            // default transition.
            if(SLIDE_LEFT_RIGHT.equals(animation)){
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            else if(SLIDE_RIGHT_LEFT.equals(animation)) {
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        }

    }


}
