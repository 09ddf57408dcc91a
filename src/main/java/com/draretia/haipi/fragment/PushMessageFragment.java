/*
 * Shows one PushEntity's title, creation date and content. newInstance stores the entity as a
 * Serializable argument under "entity", and onCreateView reads it back after injecting the views.
 * The fragment must therefore be created through newInstance, or the arguments lookup has nothing
 * to read.
 */
package com.draretia.haipi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draretia.haipi.R;
import com.draretia.haipi.entity.PushEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 推送消息详情：标题、时间和内容，由PushDetailActivity按消息类型放入
 */
public class PushMessageFragment extends Fragment {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	public static PushMessageFragment newInstance(PushEntity entity) {
		PushMessageFragment fragment = new PushMessageFragment();
		Bundle args = new Bundle();
		// Arguments are kept across fragment re-creation, unlike constructor parameters, so the
		// entity is still available after a configuration change.
		args.putSerializable("entity", entity);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_push_message, container, false);
		// Injection has to come first, because the three TextViews stay null until it runs.
		ViewUtils.inject(this, view);
		PushEntity entity = (PushEntity) getArguments().getSerializable("entity");
		tv_title.setText(entity.getTitle());
		tv_time.setText(entity.getCreateDate());
		tv_content.setText(entity.getContent());
		return view;
	}
}
