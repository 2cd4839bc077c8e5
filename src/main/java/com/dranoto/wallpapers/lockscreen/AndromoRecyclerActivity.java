/*
 * Fills a two-column grid with one entry per screen named in the class-name array. onCreate sets
 * the layout, then gives the recycler a ColumnGridLayoutManager and a ScreenAdapter built from
 * getActivityClassNames(). Each bound entry resolves its class name to a component in this package
 * and shows that activity's manifest label, or the bare class name if no such activity is
 * declared. A tap goes through Navigator, so the interstitial helper decides when the screen
 * starts.
 */
package com.dranoto.wallpapers.lockscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the screens named in activity_000_classes as a grid; each entry shows the screen's label
 * from the manifest and opens it.
 */
public abstract class AndromoRecyclerActivity extends AppCompatActivity {

    /**
     * The span count handed to ColumnGridLayoutManager.
     */
    private static final int COLUMN_COUNT = 2;

    protected DetachingRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the recycler lookup returns null.
        setContentView(R.layout.dashboard_main);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, COLUMN_COUNT));
        recyclerView.setAdapter(new ScreenAdapter(getActivityClassNames()));
    }

    /**
     * Class names within the package.
     */
    protected String[] getActivityClassNames() {
        // Entries are bare class names; the adapter adds the package name and a dot to each.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] classNames;

        ScreenAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated row.
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // For an entry "Gallery74906", the component's class is the package name plus
            // ".Gallery74906". The variable is final so the click listener below can capture it.
            final ComponentName component = new ComponentName(AndromoRecyclerActivity.this,
                    getPackageName() + "." + classNames[position]);
            TextView label = (TextView) holder.itemView;
            PackageManager packageManager = getPackageManager();
            try {
                // Reads the label from the manifest; NameNotFoundException is thrown when no
                // activity of that class is declared.
                label.setText(packageManager.getActivityInfo(component, 0).loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                label.setText(classNames[position]);
            }
            // The listener is set again on every bind, so a recycled row opens the component of
            // its current position.
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.launch(AndromoRecyclerActivity.this, new Intent().setComponent(component));
                }
            });
        }
    }
}
