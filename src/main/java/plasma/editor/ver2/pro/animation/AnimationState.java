/*
 * Holds the animation editor's global static state: time-sorted keyframes, the selected frame time
 * and its keyframe, a snapshot of base figures cloned and transformed to that time, the figure
 * selection, an undo stack and a playback timer. init must run first, since it creates these
 * structures and registers the message listeners for undo, redo, new file and pause/resume.
 * Selecting a frame rebuilds the snapshot and broadcasts redraw messages. Adding or removing a
 * keyframe splits or merges transformations with the following keyframe.
 */
package plasma.editor.ver2.pro.animation;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import plasma.editor.ver2.Modes;
import plasma.editor.ver2.State;
import plasma.editor.ver2.config.ControlsConfig;
import plasma.graphics.utils.Message;
import plasma.graphics.vectors.AbstractFigure;
import plasma.vector.editor.app.pro.R;

public class AnimationState {
    /**
     * Re-sorted by time after each add or remove here; init seeds it with a keyframe at time 0.
     */
    public static List<KeyFrame> keyFrames;
    /**
     * The keyframe whose time equals selectedFrameTime, or null when the selected frame lies
     * between keyframes.
     */
    public static KeyFrame selectedKeyFrame;
    public static int selectedFrameTime;
    /**
     * A new list of transformed clones on every frame selection, so figures held from an older
     * snapshot are not the ones shown.
     */
    public static List<AbstractFigure> frameSnapshot;
    public static AnimationSelection selection;

    private static Timer animTimer;
    private static List<UndoEntry> undoCache;
    /**
     * Position where the next state is stored; entries from here on are redo states.
     */
    private static int undoPosition;
    /**
     * Milliseconds per frame, also used as the playback timer period.
     */
    public static int timeStep = 100;
    public static int maxTime = 10000;

    private static void clearUndoCache() {
        if (undoCache == null) {
            undoCache = new ArrayList<UndoEntry>(ControlsConfig.maxUndoSize);
        } else {
            undoCache.clear();
        }
        undoPosition = 0;
        System.gc();
    }

    public static int timeToFrameIndex(int time){
        // Integer division floors, e.g. 250 with a step of 100 gives index 2.
        return time/timeStep;
    }
    public static int frameIndexToTime(int idx){
        return timeStep*idx;
    }

    public static int getSelectedFrameIdx(){
        return selectedFrameTime/timeStep;
    }

    public static AbstractFigure getSnapshotFigureById(long id){
        AbstractFigure result = null;
        // Linear search by id; returns null if no figure in the snapshot has that id.
        for(AbstractFigure af:frameSnapshot){
            if (af.getId()==id){
                result=af;
                break;
            }
        }
        return result;
    }

    public static void refreshSelectedKeyframe(){
        if (selectedKeyFrame!=null){
            takeFiguresSnapshotAtTime(selectedKeyFrame.getTime());
        }
    }

    public static void refreshSelectedFrame(){
        selectFrame(selectedFrameTime);
    }
    public static void takeFiguresSnapshotAtTime(int time){
        // Cloning first keeps the base figures unchanged, and frameSnapshot is assigned only after
        // the transform has finished.
        List<AbstractFigure> temp = AbstractFigure.cloneFigures(State.current.baseFigureProvider.getFigures());
        AnimationUtils.transformFigures(temp, keyFrames, time);
        frameSnapshot = temp;
    }

    /**
     * Same computation as takeFiguresSnapshotAtTime, but it returns the list and leaves
     * frameSnapshot alone.
     */
    public static List<AbstractFigure> getSnapshotForTime(int time){
        List<AbstractFigure> snapshot = AbstractFigure.cloneFigures(State.current.baseFigureProvider.getFigures());
        AnimationUtils.transformFigures(snapshot, keyFrames, time);
        return snapshot;
    }

    public static KeyFrame getKeyFrameForTime(int time) {
        KeyFrame kf=null;
        for(KeyFrame k:keyFrames){
            if (k.getTime()==time){
                kf = k;
                break;
            }
        }
        return kf;
    }

    public static boolean addNewKeyFrameAtFrameIdx(int idx){
        return addNewKeyFrame(frameIndexToTime(idx));
    }
    public static boolean addNewKeyFrame(int time) {
        // A keyframe is created only when none exists at exactly this time; the return value
        // reports whether one was added.
        boolean newKeyFrame = getKeyFrameForTime(time) == null;
        if (newKeyFrame) {
            KeyFrame kf = new KeyFrame(time);
            //redistribute, transformations of next keyframe
            KeyFrame next = getNextKeyFrame(time);
            if (next != null) {
                int nextIdx = keyFrames.indexOf(next);
                // previous is the keyframe just before next in the sorted list.
                KeyFrame previous = keyFrames.get(nextIdx - 1);
                // The new time's share of the previous-to-next span splits each of next's
                // transformations: previous 0, next 1000 and new 400 give 0.4 to the new keyframe
                // and 0.6 to the rebuilt next one.
                float part = (float) (kf.getTime() - previous.getTime()) / (float) (next.getTime() - previous.getTime());
                KeyFrame newNext = new KeyFrame(next.getTime());
                for (Map.Entry<String, List<Transformation>> entry : next.getTransformations().entrySet()) {
                    for (Transformation t : entry.getValue()) {
                        Transformation forNew = t.partial(part);
                        Transformation forNext = t.partial(1 - part);
                        kf.addTransformation(entry.getKey(), forNew);
                        newNext.addTransformation(entry.getKey(), forNext);
                    }
                }
                // The old next keyframe is replaced, not edited; the sort below puts the
                // replacement back in order.
                keyFrames.remove(nextIdx);
                keyFrames.add(newNext);
            }
            keyFrames.add(kf);
            Collections.sort(keyFrames);

        }
        if (newKeyFrame) {
            // Sent only when the list changed, so the film strip is rebuilt.
            Message.sync("film_rebuild_tape");
        }
        return newKeyFrame;
    }

    public static boolean removeKeyFrame(int time){
        KeyFrame toDelete = getKeyFrameForTime(time);
        boolean exists = toDelete != null;
        if (exists) {
            //joint transformations. add all transformations from toDelete to next keyframe
            KeyFrame next = getNextKeyFrame(time);
            if (next != null) {
                for(Map.Entry<String,List<Transformation>> entry:toDelete.getTransformations().entrySet()){
                    for(Transformation t: entry.getValue()){
                        next.addTransformation(entry.getKey(), t);
                    }
                }
                // The copied entries sit beside next's own, and joinTransformations then merges
                // them.
                next.joinTransformations();
            }
            keyFrames.remove(toDelete);
            if (time==0){
                // add default keyframe, if zero deleted
                keyFrames.add(new KeyFrame(0));
            }
            Collections.sort(keyFrames);
        }
        return exists;
    }

    public static void init() {
        keyFrames = new ArrayList<KeyFrame>();
        keyFrames.add(new KeyFrame(0));
        frameSnapshot = Collections.emptyList();
        selection = new AnimationSelection();
        clearUndoCache();
        Message.addEventListener("save_state", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                if (State.current.currentMode.isVideoMode()) {
                    // A new save discards the redo branch first, then appends the current state.
                    undoCache.subList(undoPosition, undoCache.size()).clear();
                    AnimationState.saveState();
                }
            }
        });
        Message.addEventListener("undo", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                if (State.current.currentMode.isVideoMode()) {
                    AnimationState.undo();
                }
            }
        });
        Message.addEventListener("redo", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                if (State.current.currentMode.isVideoMode()) {
                    AnimationState.redo();
                }
            }
        });
        Message.addEventListener("clear_undo", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                AnimationState.clearUndoCache();
            }
        });
        Message.addEventListener("new_file", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // Drops all keyframes and the selection, then shows time 0 again.
                keyFrames.clear();
                selection.clear();
                selectFrame(0);
            }
        });
        Message.addEventListener("app_pause", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                // Playback stops on pause and resumes from the current frame, but only while the
                // mode is VIDEO_PLAY.
                if (State.current.currentMode == Modes.VIDEO_PLAY) {
                    AnimationState.stopPlayback();
                }
            }
        });
        Message.addEventListener("app_resume", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                if (State.current.currentMode == Modes.VIDEO_PLAY) {
                    AnimationState.resumePlayback();
                }
            }
        });

    }

    public static void addTransformationForSelectionToCurrentKeyFrame(Transformation transform) {
        String ids = selection.getFigureIdListAsString();
        addTransformationToCurrentKeyFrame(ids, transform);
    }

    public static void addTransformationToCurrentKeyFrame(String ids, Transformation transform) {
        // With no keyframe at the selected time, one is created and selectFrame re-run so that
        // selectedKeyFrame and the snapshot point to it; if creation fails, the transformation is
        // dropped.
        if (selectedKeyFrame == null) {
            boolean result = addNewKeyFrame(selectedFrameTime);
            selectFrame(selectedFrameTime);//refresh selection
            if (!result) {
                return;
            }
        }
        if (selectedKeyFrame != null) {
            KeyFrame next = getNextKeyFrame(selectedKeyFrame.getTime());
            // The transformation goes on the current keyframe and its reverse on the next keyframe
            // to offset it; both keyframes then join their entries.
            selectedKeyFrame.addTransformation(ids, transform);
            if (next != null) next.addTransformation(ids, transform.reverse());
            if (next != null) next.joinTransformations();
            selectedKeyFrame.joinTransformations();
        }
    }
    public static void selectFrameByIndex(int idx) {
        selectFrame(frameIndexToTime(idx));
    }
    public static void selectFrame(int time) {
        // Times above maxTime are clamped; there is no lower bound check.
        if (time > maxTime) time = maxTime;
        selectedFrameTime = time;
        selectedKeyFrame = null;
        for (KeyFrame k : keyFrames) {
            if (k.getTime() == time) {
                selectedKeyFrame = k;
                break;
            }
        }
        takeFiguresSnapshotAtTime(time);
        // The snapshot was replaced, so the selection group is rebuilt by looking up its ids in
        // the new figures.
        selection.selectionHolder.refresh();
        Message.sync("film_frame_chosen");
        Message.sync("view_invalidated");
        Message.sync("imagecache_invalidated");
    }

    public static void refreshFrame() {
        selectFrame(selectedFrameTime);
    }

    public static void selectPrevKeyFrame() {
        // Keeps the last keyframe strictly before the selected time; with none earlier, time 0 is
        // selected.
        int time = 0;
        for (KeyFrame k : keyFrames) {
            if (k.getTime() >= selectedFrameTime) {
                break;
            }
            time = k.getTime();
        }
        selectFrame(time);

    }
    public static KeyFrame getPrevKeyFrame(int time){
        // Returns null when no keyframe is earlier than time.
        KeyFrame result = null;
        for (KeyFrame k : keyFrames) {
            if (k.getTime() >= time) {
                break;
            }
            result = k;
        }
        return result;
    }

    public static KeyFrame getNextKeyFrame(int time) {
        // Returns the first keyframe strictly after time, or null.
        KeyFrame result = null;
        for (KeyFrame k : keyFrames) {
            if (k.getTime() > time) {
                result = k;
                break;
            }
        }
        return result;
    }

    public static void selectNextKeyFrame() {
        // Does nothing when no keyframe lies after the selected time.
        for (KeyFrame k : keyFrames) {
            if (k.getTime() > selectedFrameTime) {
                selectFrame(k.getTime());
                break;
            }
        }
    }

    //region undo
    private static void saveState() {
        UndoEntry entry = new UndoEntry();
        entry.mode = State.current.currentMode;
        entry.maxTime = maxTime;
        entry.timeStep = timeStep;
        // Keyframes are cloned and ids copied, so later edits do not change the stored entry.
        entry.keyFrames = new ArrayList<KeyFrame>();
        for (KeyFrame kf : keyFrames) {
            entry.keyFrames.add(kf.clone());
        }
        entry.selection = new ArrayList<Long>(selection.getFigureIDs());
        entry.selectedFrameTime = selectedFrameTime;

        // Overwrites the entry at the current position if one exists; otherwise appends.
        if (undoPosition < undoCache.size()) {
            undoCache.remove(undoPosition);
        }
        undoCache.add(undoPosition, entry);
        undoPosition++;
        // Past maxUndoSize the oldest entry is dropped and the position shifted back to match.
        if (undoPosition > ControlsConfig.maxUndoSize) {
            undoCache.remove(0);
            undoPosition--;
        }
    }

    public static boolean canUndo() {
        return (undoCache.size() > 0 && undoPosition > 0);
    }

    public static boolean canRedo() {
        // Redo needs an entry after the current position: with 3 entries at position 1, entry 2
        // can be restored.
        return undoPosition < undoCache.size() - 1 && undoCache.size() > 0;
    }

    public static void restoreStateAt(int id) {
        UndoEntry ue = undoCache.get(id);
        selection.clear();
        // keyFrames now refers to the entry's own list.
        keyFrames = ue.keyFrames;
        maxTime = ue.maxTime;
        timeStep = ue.timeStep;
        selection.getFigureIDs().clear();
        selection.getFigureIDs().addAll(ue.selection);
        selectedFrameTime = ue.selectedFrameTime;
        refreshFrame();
        Message.sync("film_rebuild_tape");
        Message.sync("mode_changed", ue.mode);
    }

    private static void redo() {
        if (canRedo()) {
            undoPosition++;
            restoreStateAt(undoPosition);
        }
    }

    private static void undo() {
        // The current state is saved first so redo can return to it. With entries [A,B] at
        // position 2, saveState stores C at index 2 and moves to 3, the two decrements reach 1 and
        // B is restored; redo then moves to 2 and restores C.
        if (canUndo()) {
            saveState();
            undoPosition--; //cancel impact of prev. updating method
            undoPosition--;
            restoreStateAt(undoPosition);
        }
    }
    private static class UndoEntry {
        Modes mode;
        int maxTime;
        int timeStep;
        List<KeyFrame> keyFrames;
        List<Long> selection;
        int selectedFrameTime;
    }
    //endregion undo

    private static Runnable playJob = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last frame below maxTime: with maxTime 10000 and a step of 100,
            // 9900 is followed by 0.
            if (selectedFrameTime >= maxTime-timeStep) {
                selectedFrameTime = 0;
            } else {
                selectedFrameTime += timeStep;
            }
            // Runs on the java.util.Timer background thread, not the UI thread.
            selectFrame(selectedFrameTime);
            Message.sync("film_chosen_frame_centered");
            Message.sync("view_invalidated");
            Message.sync("imagecache_invalidated");
        }
    };

    public static void resumePlayback() {
        startPlayback(selectedFrameTime);
    }

    public static void startPlayback(int time) {
        // Any running timer is cancelled first so only one plays. The job fires immediately, then
        // every timeStep milliseconds.
        if (animTimer != null) {
            stopPlayback();
        }
        animTimer = new Timer();
        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                playJob.run();
            }
        }, 0, timeStep);
    }

    public static void stopPlayback() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer.purge();
        }
        animTimer = null;
    }

    public static boolean isPlaying() {
        return animTimer != null;
    }

    public static void validateConsistency() {
        boolean cleanup = false;
        // Guarantees a keyframe at time 0.
        if (keyFrames.size() == 0 || getKeyFrameForTime(0) == null) {
            keyFrames.add(new KeyFrame(0));
            Collections.sort(keyFrames);
        }
        if (keyFrames.size() > 1) {
            keyFrames.size();
            // prevTime starts at 0, matching the sorted time-0 keyframe at index 0. When two
            // neighbours share a time, the earlier one is removed and i stays put, so a run of
            // duplicates collapses to its last keyframe.
            float prevTime = 0;
            int i = 1;
            // drop keyframes that share their time with the following one
            while (i < keyFrames.size()) {
                float time = keyFrames.get(i).getTime();
                if (time == prevTime) {
                    keyFrames.remove(i - 1);
                } else {
                    prevTime = time;
                    i++;
                }
            }
        }
        for(KeyFrame kf:keyFrames){
            // The cleanup results are OR-ed; if any keyframe changed, the undo history is cleared
            // and a dialog is posted to the UI thread.
            cleanup |= kf.cleanup(State.current.baseFigureProvider.getFigures());
        }
        if (cleanup){
            clearUndoCache();
            State.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(State.context);
                    String mess = State.context.getString(R.string.anim_message_modified);
                    builder.setMessage(mess).setPositiveButton(R.string.common_ok, null).show();
                }
            });

        }
    }

}
