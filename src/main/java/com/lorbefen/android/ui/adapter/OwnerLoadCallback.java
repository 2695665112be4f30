package com.lorbefen.android.ui.adapter;

import com.bumptech.glide.request.RequestOptions;
import com.lorbefen.android.R;
import com.lorbefen.android.data.FireModelConverter;
import com.lorbefen.android.model.Employee;
import com.lorbefen.android.model.FireModel;
import com.lorbefen.android.model.ImageUrl;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class OwnerLoadCallback implements ValueEventListener {

    final SalonListAdapter2 adapter;
    final SalonListAdapter2.SalonViewHolder holder;
    /**
     * Position as bound when the read started; used as the index into the adapter's owner lists.
     */
    final int position;

    OwnerLoadCallback(SalonListAdapter2 adapter, SalonListAdapter2.SalonViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCancelled(DatabaseError p0) {
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Wrapped in reference holders so the posted OwnerImageTask shares the same employee and
        // key objects.
        Ref.ObjectRef<Employee> employeeRef = new Ref.ObjectRef<>();
        employeeRef.element = new Employee();
        Ref.ObjectRef<String> keyRef = new Ref.ObjectRef<>();
        keyRef.element = "";

        try {
            FireModel model = FireModelConverter.Companion.fromSnapshot(dataSnapshot, Employee.class);
            // A null conversion result throws here and is handled by the catch below as a failed
            // load.
            Intrinsics.checkNotNull(model);
            employeeRef.element = (Employee) model;
            String key = dataSnapshot.getKey();
            // A snapshot without a key also falls through to the failure path.
            Intrinsics.checkNotNull(key);
            keyRef.element = key;
            holder.getModifiedDate().setText(employeeRef.element.getName());
            if (employeeRef.element.getImage_url() != null) {
                ImageUrl imageUrl = employeeRef.element.getImage_url();
                // Three checks in turn (image_url present, thumb present, thumb not empty);
                // failing any one shows the placeholder drawable instead of loading.
                if ((imageUrl != null ? imageUrl.getThumb() : null) != null) {
                    ImageUrl thumbUrl = employeeRef.element.getImage_url();
                    if (!Intrinsics.areEqual(thumbUrl != null ? thumbUrl.getThumb() : null, "")) {
                        Ref.ObjectRef<RequestOptions> optionsRef = new Ref.ObjectRef<>();
                        RequestOptions options = new RequestOptions().centerCrop()
                                .placeholder(R.drawable.ic_person_container_designer).error(R.drawable.ic_person_container_designer);
                        optionsRef.element = options;
                        // Posting to the view runs the Glide load on that view's UI-thread queue.
                        holder.getOwnerImage().post(new OwnerImageTask(optionsRef, this, employeeRef, keyRef));
                    } else {
                        holder.getOwnerImage().setImageResource(R.drawable.ic_person_container_designer);
                    }
                } else {
                    holder.getOwnerImage().setImageResource(R.drawable.ic_person_container_designer);
                }
            } else {
                holder.getOwnerImage().setImageResource(R.drawable.ic_person_container_designer);
            }
        } catch (Exception ignored) {
            // Keep a placeholder owner whose name tells the load failed
            employeeRef.element = new Employee();
            Employee failedOwner = employeeRef.element;
            String failedName = adapter.getActivity().getString(R.string.btn_Update_failed);
            failedOwner.setName(failedName);
            keyRef.element = "error";
        }
        // The adapter lists must already hold at least position + 1 entries; SalonViewHolder's
        // constructor fills them with one placeholder per salon, and set runs outside the try.
        adapter.getOwners().set(position, employeeRef.element);
        adapter.getOwnerKeys().set(position, keyRef.element);
    }

}
