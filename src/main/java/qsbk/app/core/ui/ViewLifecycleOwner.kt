package qsbk.app.core.ui

import androidx.lifecycle.LifecycleOwner

/**
 * A View that is its own LifecycleOwner; ViewLifecycleOwnerDelegate drives its lifecycle from the
 * view's attach state and visibility.
 */
interface ViewLifecycleOwner : LifecycleOwner
