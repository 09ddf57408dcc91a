/*
 * Shows the guide screen and turns taps on its nine buttons into activity launches. onCreateView
 * inflates the layout and hands the fragment to xUtils ViewUtils, which binds the annotated
 * onClick method. Each tap then picks a target activity by view id and, for some buttons, adds an
 * integer "which" extra for the started activity to read.
 */
package com.draretia.haipi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draretia.haipi.R;
import com.draretia.haipi.newhand.CommitFeedbackActivity;
import com.draretia.haipi.newhand.ContactUsActivity;
import com.draretia.haipi.newhand.NewHandActivity;
import com.draretia.haipi.newhand.ProductInfoActivity;
import com.draretia.haipi.newhand.Slide1Activity;
import com.draretia.haipi.newhand.Slide2Activity;
import com.draretia.haipi.newhand.Slide3Activity;
import com.draretia.haipi.newhand.Slide4Activity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GuideFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's own layout attributes are not
        // resolved against the container; the fragment manager attaches the returned view itself.
        View rootView=inflater.inflate(R.layout.fragment_guide,null);
        // Injection has to happen here, before the view is returned, or the annotated onClick
        // below is never wired to the buttons.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    @OnClick({R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5,R.id.btn6,R.id.btn7,R.id.btn8,R.id.btn9})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn1:
                startActivity(new Intent(getActivity(), ProductInfoActivity.class));
                break;
            case R.id.btn2:
                // Each slide button passes its own number, 1 to 4, under "which", even though each
                // one already goes to a separate slide activity.
                Intent intent2 = new Intent(getActivity(), Slide1Activity.class);
                intent2.putExtra("which", 1);
                startActivity(intent2);
                break;
            case R.id.btn3:
                Intent intent3 = new Intent(getActivity(), Slide2Activity.class);
                intent3.putExtra("which", 2);
                startActivity(intent3);
                break;
            case R.id.btn4:
                Intent intent4 = new Intent(getActivity(), Slide3Activity.class);
                intent4.putExtra("which", 3);
                startActivity(intent4);
                break;
            case R.id.btn5:
                Intent intent5 = new Intent(getActivity(), Slide4Activity.class);
                intent5.putExtra("which", 4);
                startActivity(intent5);
                break;
            case R.id.btn6:
                // btn6 and btn7 open the same activity; only the "which" value, 6 or 7, differs
                // between the two launches.
                Intent shebei = new Intent(getActivity(), NewHandActivity.class);
                shebei.putExtra("which", 6);
                startActivity(shebei);
                break;
            case R.id.btn7:
                Intent yunying = new Intent(getActivity(), NewHandActivity.class);
                yunying.putExtra("which", 7);
                startActivity(yunying);
                break;
            case R.id.btn9:
                startActivity(new Intent(getActivity(), CommitFeedbackActivity.class));
                break;
            case R.id.btn8:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
            default:
                break;
        }
    }
}
