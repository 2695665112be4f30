/*
 * Posted by OwnerLoadCallback onto the owner image view, it loads the employee's thumbnail URL
 * through the adapter's Glide manager with the given request options into that holder's owner
 * image.
 */
package com.lorbefen.android.ui.adapter;

import com.bumptech.glide.request.RequestOptions;
import com.lorbefen.android.model.Employee;
import com.lorbefen.android.model.ImageUrl;

import kotlin.jvm.internal.Ref;

final class OwnerImageTask implements Runnable {

    /**
     * These are reference holders, so run reads whatever options and employee the holders contain
     * when it executes, not when the task was built.
     */
    final Ref.ObjectRef<RequestOptions> options;
    final OwnerLoadCallback callback;
    final Ref.ObjectRef<Employee> employeeRef;

    OwnerImageTask(Ref.ObjectRef<RequestOptions> options, OwnerLoadCallback callback, Ref.ObjectRef<Employee> employeeRef, Ref.ObjectRef<String> keyRef) {
        this.options = options;
        this.callback = callback;
        this.employeeRef = employeeRef;
    }

    @Override
    public final void run() {
        // A missing image_url makes the load get a null model.
        ImageUrl imageUrl = employeeRef.element.getImage_url();
        callback.adapter.getGlideManager().load(imageUrl != null ? imageUrl.getThumb() : null)
                .apply(options.element).into(callback.holder.getOwnerImage());
    }

}
