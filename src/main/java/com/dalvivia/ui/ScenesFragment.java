/*
 * Shows the scene editor, with a StickerView for touch editing laid over a ScenesView that draws
 * the scene. onViewCreated looks up both views and takes the view model scoped to the host
 * activity, so it outlives this view. It sets needsRefresh so that ScenesView's next draw places
 * the cut-out as a sticker. The draw callback and sticker listener receive this fragment and work
 * through its public fields, and the two LiveData observers follow the view lifecycle.
 */
package com.dalvivia.ui;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lorlalin.background.editor.R;
import com.editor.bg.sticker.StickerView;
import com.dalvivia.viewmodel.ScenesViewModel;
import com.dalvivia.widget.ScenesView;

import app.scenes.fragment.BitmapObserver;
import app.scenes.fragment.FragmentDrawCallback;
import app.scenes.fragment.SceneResultObserver;
import app.scenes.fragment.StickerListener;

public class ScenesFragment extends Fragment {

  public ScenesViewModel viewModel;
  public StickerView stickerView;
  public ScenesView scenesView;
  public RectF lastRect;

  /**
   * Clearing iconsPending first makes this one-shot: later calls do nothing until something sets
   * the flag again.
   */
  public void restoreStickerUi() {
    if (viewModel.iconsPending) {
      viewModel.iconsPending = false;
      stickerView.setShowIcons(true);
      stickerView.setShowBorder(true);
    }
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_scenes, container, false);
    return view;
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    stickerView = view.findViewById(R.id.sv_touch_container);
    scenesView = view.findViewById(R.id.scv_background_and_frontground);

    viewModel = new ViewModelProvider(getActivity(),
        new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(
        ScenesViewModel.class);
    viewModel.needsRefresh = true;
    viewModel.iconsPending = false;

    scenesView.setViewDrawCallback(new FragmentDrawCallback(this));
    stickerView.stickerListener = new StickerListener(this);

    // Tied to the view lifecycle owner, so a recreated view does not leave older observers
    // attached.
    viewModel.sceneLiveData.observe(getViewLifecycleOwner(), new SceneResultObserver(this));
    viewModel.bitmapLiveData.observe(getViewLifecycleOwner(), new BitmapObserver(this));
  }
}
