package core.scenes.listener;

import com.dalvivia.viewmodel.ScenesViewModel;

import java.util.Date;

/** After a save: a new time for the next picture's name, then the share screen (message 5) or the error (4). */
public class SaveTaskListener {
    private final ScenesViewModel viewModel;

    public SaveTaskListener(ScenesViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void onSaved(boolean saved) {
        viewModel.saveTime = viewModel.sdf.format(new Date());
        viewModel.postActivityMessage(saved ? 5 : 4);
    }
}
