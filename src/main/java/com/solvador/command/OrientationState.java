package com.solvador.command;

import android.content.pm.ActivityInfo;

public final class OrientationState{

        private static MXPBaseActivity activity = null;

        /**
         * Retrieves the stored orientation value.
         *
         * @return the orientation constant defined in android.content.pm.ActivityInfo
         */
        public static int getOrientation() {
                return orientation;
        }
        /**
         * The stored orientation value.
         */
        private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        private static boolean orientationLocked = false;
        
        private static MXPBaseActivity getActivity() {
                return activity;
        }

        /**
         * Stores the orientation value.
         *
         * @param value the orientation to set
         */
        public static void setOrientation(int value) {
                orientation = value;
        }

        /**
         * Sets the current activity.
         *
         * @param activity
         *            Activity
         */
        public static void setActivity(MXPBaseActivity activity) {
                OrientationState.activity = activity;
        }

        /**
         * Sets the current orientation lock state.
         */
        public static void setOrientationLocked(boolean locked) {
                OrientationState.orientationLocked = locked;
        }

        /**
         * Returns the current orientation lock state.
         */
        public static boolean isOrientationLocked() {
                return orientationLocked;
        }
}
