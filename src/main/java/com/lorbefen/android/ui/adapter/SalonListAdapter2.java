/*
 * Lists salons from two parallel lists, salonList and salonKeys, read at the same index, together
 * with a matching pair of owner lists. SalonViewHolder's constructor fills the owner lists with
 * one empty Employee and one default key per salon whenever their sizes differ from salonList.
 * Each bind shows the salon's name and address and the owner name currently cached at that
 * position. It then starts a single Firebase read through loadOwner, whose OwnerLoadCallback
 * updates the name and image and overwrites the cached owner and key. A click passes the salon,
 * the cached owner, both keys and the owner image view to OnSalonClickListener.
 */
package com.lorbefen.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorbefen.android.R;
import com.lorbefen.android.data.DataService;
import com.lorbefen.android.model.Employee;
import com.lorbefen.android.model.Salon;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.google.firebase.database.DatabaseReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SalonListAdapter2 extends RecyclerView.Adapter<SalonListAdapter2.SalonViewHolder> {
  private final OnSalonClickListener onItemClickListener;
  private final ArrayList<Salon> salonList;
  private final ArrayList<String> salonKeys;
  private final RequestManager requestManager;
  private final AppCompatActivity activity;
  private RequestManager glideManager;
  /**
   * Indexed like salonList; entries start as empty placeholders and are replaced by
   * OwnerLoadCallback.
   */
  private ArrayList<Employee> mOwnerList;
  private ArrayList<String> mOwnerKeyList;
  /**
   * Empty string used as the placeholder owner key.
   */
  private String defaultKey;

  @Override
  public int getItemCount() {
    return this.salonList.size();
  }

  @Override
  public long getItemId(int i) {
    // The id is the hash of the salon's key string.
    return this.salonKeys.get(i).toString().hashCode();
  }

  public final String getDefaultKey() {
    return this.defaultKey;
  }

  public final ArrayList<String> getOwnerKeys() {
    return this.mOwnerKeyList;
  }

  public final ArrayList<Employee> getOwners() {
    return this.mOwnerList;
  }

  public final AppCompatActivity getActivity() {
    return this.activity;
  }

  public final RequestManager getGlideManager() {
    return this.glideManager;
  }

  public final OnSalonClickListener getOnItemClickListener() {
    return this.onItemClickListener;
  }

  public final ArrayList<String> getSalonKeys() {
    return this.salonKeys;
  }

  public final ArrayList<Salon> getSalonList() {
    return this.salonList;
  }

  @Override
  public void onBindViewHolder(SalonListAdapter2.SalonViewHolder holder, int position) {
    Employee mOwner = new Employee();
    this.defaultKey = "";
    holder.getProgressBar().setVisibility(View.GONE);
    holder.getPopStatus().setText(this.salonList.get(position).getName());
    // Until this position's owner read has completed, this shows the placeholder Employee's name;
    // the read started below overwrites the text when it returns.
    holder.getModifiedDate().setText(this.mOwnerList.get(position).getName());
    holder.getSalonAddress().setText(this.salonList.get(position).getAddress());
    holder.getProgressBar().setVisibility(View.GONE);
    // The click reads the owner and owner key at click time, so before the load finishes they are
    // the placeholder and "", or the failure owner and "error".
    SafeClickKt.setSafeOnClickListener(holder.getSalonContainer(), it -> {
      holder.getProgressBar().setVisibility(View.VISIBLE);
      SalonListAdapter2.this.getOnItemClickListener().onItemClick(it, position, SalonListAdapter2.this.getSalonList().get(position), SalonListAdapter2.this.getOwners().get(position), SalonListAdapter2.this.getSalonKeys().get(position), SalonListAdapter2.this.getOwnerKeys().get(position), holder.getOwnerImage());
      return Unit.INSTANCE;
    });
    new TextStyler(null, FontWeight.TITLE, holder.getPopStatus());
    new TextStyler(null, FontWeight.SEMI_BOLD, holder.getModifiedDate());
    new TextStyler(null, null, holder.getSalonAddress());
    Salon salon = this.salonList.get(position);
    String salonKey = this.salonKeys.get(position);
    // Every bind starts a new read, so a row scrolled back into view fetches its owner again.
    this.loadOwner(salon, salonKey, holder, position);
  }

  @Override
  public SalonListAdapter2.SalonViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salon_item, parent, false);
    return new SalonListAdapter2.SalonViewHolder(view);
  }

  private final void loadOwner(Salon salon, String salonKey, SalonListAdapter2.SalonViewHolder holder, int position) {
    DatabaseReference rootRef = (new DataService()).getREF_ROOT();
    Intrinsics.checkNotNull(rootRef);
    // Reads the path salon_employees/<salonKey>/<owner_employee_key>.
    DatabaseReference owner = rootRef.child("salon_employees").child(salonKey).child(salon.getOwner_employee_key());
    // A single-value listener fires once and then detaches.
    owner.addListenerForSingleValueEvent(new OwnerLoadCallback(this, holder, position));
  }

  public SalonListAdapter2(OnSalonClickListener onItemClickListener, ArrayList<Salon> salonList, ArrayList<String> salonKeys, RequestManager requestManager, AppCompatActivity activity) {
    super();
    this.onItemClickListener = onItemClickListener;
    this.salonList = salonList;
    this.salonKeys = salonKeys;
    this.requestManager = requestManager;
    this.activity = activity;
    // glideManager is the same RequestManager that OwnerImageTask loads thumbnails with.
    this.glideManager = this.requestManager;
    new Employee();
    // The owner lists start empty and are sized by the first SalonViewHolder created.
    this.mOwnerList = new ArrayList<>();
    this.mOwnerKeyList = new ArrayList<>();
    this.defaultKey = "";
  }

  public interface OnSalonClickListener {
    /**
     * sharedElement is the row's owner image view.
     */
    void onItemClick(View view, int position, Salon salon, Employee owner, String salonKey, String ownerKey, ImageView sharedElement);
  }

  public final class SalonViewHolder extends RecyclerView.ViewHolder {
    private final CardView salonContainer;
    private final TextView popStatus;
    private final TextView modifiedDate;
    private final TextView salonAddress;
    private final CircleImageView ownerImage;
    private final ProgressBar progressBar;

    public final CircleImageView getOwnerImage() {
      return this.ownerImage;
    }

    public final ProgressBar getProgressBar() {
      return this.progressBar;
    }

    public final TextView getSalonAddress() {
      return this.salonAddress;
    }

    public final CardView getSalonContainer() {
      return this.salonContainer;
    }

    public final TextView getPopStatus() {
      return this.popStatus;
    }

    public final TextView getModifiedDate() {
      return this.modifiedDate;
    }

    public SalonViewHolder(View v) {
      super(v);
      this.salonContainer = (CardView) v.findViewById(R.id.salon_container);
      this.popStatus = (TextView) v.findViewById(R.id.pop_status);
      this.modifiedDate = (TextView) v.findViewById(R.id.modifiedDate);
      this.salonAddress = (TextView) v.findViewById(R.id.salon_address);
      this.ownerImage = (CircleImageView) v.findViewById(R.id.owner_image);
      this.progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
      // Reset the owner placeholders when their count no longer matches: one empty owner and key per salon
      if (SalonListAdapter2.this.getOwners().size() != SalonListAdapter2.this.getSalonList().size()
          || SalonListAdapter2.this.getOwnerKeys().size() != SalonListAdapter2.this.getSalonList().size()) {
        SalonListAdapter2.this.getOwners().clear();
        SalonListAdapter2.this.getOwnerKeys().clear();
        // One entry per salon, so 3 salons give 3 empty Employees and 3 "" keys; any reset
        // replaces every owner already loaded.
        for (Salon salon : SalonListAdapter2.this.getSalonList()) {
          SalonListAdapter2.this.getOwners().add(new Employee());
          SalonListAdapter2.this.getOwnerKeys().add(SalonListAdapter2.this.getDefaultKey());
        }
      }
    }
  }
}
