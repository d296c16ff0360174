/*
 * Shows an error page for a link, with one action that opens the link in another app and one that
 * returns to the home screen. onCreate reads the link from the "uri" argument. The view is
 * inflated only when there is a container, and displayPage sets up both actions once the activity
 * is created.
 */
package com.veldania.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;

import java.util.List;

public class ErrorLoadingPageFragment extends Fragment {

    String uri = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing arguments throw here and are caught, so uri stays empty.
            uri = getArguments().getString("uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.error_loading_page, container, false);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Called here rather than in onCreateView because it looks up views through getView.
        displayPage();

    }

    /**
     * Sets up the open-link and continue-shopping actions.
     */
    public void displayPage() {

        TextView openLink = (TextView) getView().findViewById(R.id.open_link);
        openLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    // Open the link in the first app other than this one that can handle it
                    Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    PackageManager pm=getActivity().getPackageManager();
                    // All activities that can view the uri are listed; ones whose class name
                    // contains HomeActivity's name are skipped, so the link does not reopen in
                    // this app.
                    List<ResolveInfo> results=pm.queryIntentActivities(browserIntent,0);

                    for(ResolveInfo resolver:results){
                        if(resolver.activityInfo.name.contains(HomeActivity.class.getName())){
                            continue;
                        }else{
                            // The first activity that is not skipped ends the loop: its package's
                            // launch intent is aimed at that activity with ACTION_VIEW and the
                            // uri. If that package has no launch intent, nothing opens; for
                            // [HomeActivity, a browser] the browser opens.
                            Intent intent=pm.getLaunchIntentForPackage(resolver.activityInfo.packageName);
                            ComponentName name=new ComponentName(resolver.activityInfo.packageName,resolver.activityInfo.name);
                            if(intent!=null){
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setComponent(name);
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                            }
                            break;
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        TextView continueShopping = (TextView) getView().findViewById(R.id.continue_shopping);
        continueShopping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while attached, and the host must be HomeActivity because of the cast.
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).logoClick();
            }
        });
    }
}
