package beauty.edit.core.support;

/** Who waits for a face detection the beauty screen started; the makeup tool's listener. */
public interface FaceDetectCallback {
}
