/*
 * Gets one image from the camera or the gallery, can pass it through the system crop screen, and
 * reports the result to the ImagePicker that pickerID finds. onCreate reads the picker id and
 * CameraOption from the launch intent. On a fresh start, createFile makes an empty output file and
 * the temp folder, then dispatchRequest opens the camera when source is 1 and the gallery
 * otherwise. onActivityResult routes on the request code and calls notifyPickerSelected,
 * notifyPickerFailed or notifyPickerCanceled before finishing, except where it hands the image to
 * cropImage and waits for that result. The output file is kept in instance state, so it survives
 * the activity being recreated while an outside screen is open.
 */
package com.selvetix.group.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selvetix.group.corpfoundation.base.IntentConfig;
import com.selvetix.group.model.component.ImagePicker;
import com.selvetix.group.model.component.ImagePicker.ImageInfo;
import com.selvetix.group.model.dto.CameraOption;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.ImageUtils;
import com.selvetix.htkjtrip.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

@Route(path = "/UIComponent/ImagePickerActivity")
public class ImagePickerActivity extends BaseCorpActivity {
    /**
     * Key for ImagePicker.findInstance. Each notify method and getTempFolderPath looks the picker
     * up again, so if none is registered, results are dropped and the temp path is null.
     */
    private String pickerID;
    /**
     * Read from the launch intent. Source 1 means camera and any other value means gallery. Width
     * and height set the crop aspect, and isAllowEdit decides whether crop runs.
     */
    private CameraOption cameraOption;
    /**
     * Target for the camera, and for the crop output when the source is not the camera; the crop
     * result is always read back from this file.
     */
    private File imageCaptureOutputFile;

    /**
     * Passing null picks DCIM/Camera, or Pictures when DCIM/Camera is missing, and leaves
     * cameraOption.source unchanged. The file is created before any request starts, so openCamera
     * has a URI to write to. new File throws NullPointerException on a null path, so the picker
     * must be registered before this activity starts.
     */
    private void createFile() {
        File storage = getPhotoStorage(null);
        if (!storage.exists()) {
            storage.mkdirs();
        }
        imageCaptureOutputFile = generateFile(storage);
        /** 临时存放压缩图与缩略图 */
        new File(getTempFolderPath()).mkdirs();

    }

    /**
     * Both sides must be nonzero to use the option's aspect. For example, width 4 and height 3
     * give aspectX 4 and aspectY 3, while width 4 and height 0 fall back to 1:1.
     */
    private void cropImage(Uri sourceUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(sourceUri, "image/*");
        cropIntent.putExtra("crop", "true");
        if (cameraOption.getWidth() != 0 && cameraOption.getHeight() != 0) {
            cropIntent.putExtra("aspectX", cameraOption.getWidth());
            cropIntent.putExtra("aspectY", cameraOption.getHeight());
        } else {
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
        }
        // With return-data false the crop writes to EXTRA_OUTPUT instead of returning a bitmap in
        // the intent, so the crop result handler reads the file.
        cropIntent.putExtra("return-data", false);
        // For the camera, sourceUri is already the capture file, so the crop overwrites it in
        // place. A gallery image is never written to; the crop goes into the pre-created file
        // instead.
        if (cameraOption.getSource() == 1) {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);
        } else {
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCaptureOutputFile));
        }
        startActivityForResult(cropIntent, IntentConfig.SYSTEM_CROP_PICTURE_REQUEST);
    }

    /**
     * Only runs when the source is not the camera; in camera mode the file is the photo itself and
     * is handed to the picker.
     */
    private void deleteTempImage() {
        if (cameraOption.getSource() != 1 && imageCaptureOutputFile != null && imageCaptureOutputFile.exists()) {
            imageCaptureOutputFile.delete();
        }
    }

    private void dispatchRequest() {
        if (cameraOption.getSource() == 1) {
            openCamera();
        } else {
            openGallery();
        }
    }

    /**
     * The name is "<millis>_<0..9999>.jpg". The random part separates two files made in the same
     * millisecond. If createNewFile fails, the error is only printed and the File is still
     * returned.
     */
    private File generateFile(File fileRoot) {
        String fileName = Calendar.getInstance().getTimeInMillis() + "_" + (int) (Math.random() * 10000) + ".jpg";
        File file = new File(fileRoot, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Derived files go into the picker's temp folder, named with a prefix on the original name:
     * photo.jpg becomes thumbnail_photo.jpg and scaled_photo.jpg. The paths stored are the ones
     * ImageUtils returns, not the requested paths.
     */
    private ImageInfo generateImageInfo(File imageFile) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.originImagePath = imageFile.getAbsolutePath();
        String fileName = imageFile.getName();
        String thumbnail = getTempFolderPath() + "/thumbnail_" + fileName;
        String scaledImage = getTempFolderPath() + "/scaled_" + fileName;
        imageInfo.thumbnailPath = ImageUtils.createThumbnail(imageInfo.originImagePath, thumbnail);
        imageInfo.imagePath = ImageUtils.compressImageByScaleSize(imageInfo.originImagePath, scaledImage, false);
        imageInfo.isFromCamera = cameraOption.getSource() == 1;
        return imageInfo;
    }

    private File getDCIMCamera() {
        File sdDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return new File(sdDCIM, "Camera");
    }

    private File getPhotoLibrary() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private String getTempFolderPath() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            return picker.getTempFolderPath();
        }

        return null;
    }

    private void openCamera() {
        Intent IntentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IntentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCaptureOutputFile));
        IntentPhoto.putExtra("PARAM_PICKER_ID", android.R.attr.id);
        startActivityForResult(IntentPhoto, IntentConfig.SYSTEM_TAKE_PHOTO_REQUEST);
    }

    /**
     * The chosen image comes back as a content URI in data.getData(); onActivityResult resolves it
     * to a file path.
     */
    private void openGallery() {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_PICK);
        it.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("image/*");
        startActivityForResult(it, IntentConfig.SYSTEM_ACCESS_GALLERY_REQUEST);
    }

    /**
     * Package-private, like the canceled and failed variants below. Each looks up the picker
     * afresh and does nothing when it is gone.
     */
    void notifyPickerSelected(ArrayList<ImageInfo> images) {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerSelected(images);
        }
    }

    void notifyPickerCanceled() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerCanceled();
        }
    }

    void notifyPickerFailed() {
        ImagePicker picker = ImagePicker.findInstance(pickerID);
        if (picker != null) {
            picker.onImagePickerFailed();
        }
    }

    /**
     * With null, it uses DCIM/Camera when that exists and otherwise Pictures, without checking
     * that Pictures exists. With an option, source 0 prefers DCIM/Camera and any other source
     * prefers Pictures. When the preferred folder is missing, it tries DCIM/Camera and sets source
     * to 0, then Pictures with source 1, and this changes what dispatchRequest would open.
     * Example: source 1 with Pictures missing but DCIM/Camera present returns DCIM/Camera and sets
     * source to 0.
     */
    public File getPhotoStorage(CameraOption cameraOption) {
        File sdRoot;
        if (cameraOption == null) {
            sdRoot = getDCIMCamera();
            if (!sdRoot.exists()) {
                sdRoot = getPhotoLibrary();
            }
            return sdRoot;
        }
        if (cameraOption.getSource() == 0) {
            sdRoot = getDCIMCamera();
        } else {
            sdRoot = getPhotoLibrary();
        }
        if (!sdRoot.exists()) {
            cameraOption.setSource(0);
            sdRoot = getDCIMCamera();
            if (!sdRoot.exists()) {
                cameraOption.setSource(1);
                sdRoot = getPhotoLibrary();
            }
        }
        return sdRoot;
    }

    /**
     * Result codes other than OK and CANCELED only reach super, and the activity stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IntentConfig.SYSTEM_TAKE_PHOTO_REQUEST:
                    try {
                        // With edit allowed, the activity stays open for the crop result;
                        // otherwise the photo is reported at once.
                        if (imageCaptureOutputFile != null && imageCaptureOutputFile.exists()) {
                            if (cameraOption.isAllowEdit()) {
                                cropImage(Uri.fromFile(imageCaptureOutputFile));
                            } else {
                                // ImageUtils.rotatePhoto runs on the file before the thumbnail and
                                // scaled copies are made from it.
                                ImageUtils.rotatePhoto(imageCaptureOutputFile.getAbsolutePath());
                                ArrayList<ImageInfo> images = new ArrayList<>();
                                images.add(generateImageInfo(imageCaptureOutputFile));
                                notifyPickerSelected(images);
                                finish();
                                return;
                            }
                        } else {
                            notifyPickerFailed();
                            finish();
                            return;
                        }
                    } catch (Throwable e) {
                        notifyPickerFailed();
                        e.printStackTrace();
                        finish();
                    }
                    break;
                case IntentConfig.SYSTEM_ACCESS_GALLERY_REQUEST:
                    if (data == null || data.getData() == null) {
                        notifyPickerFailed();
                        finish();
                        return;
                    }
                    Uri sourceUri = data.getData();
                    // Converts the content URI to a file path; an empty path or a file that does
                    // not exist ends as a failure.
                    String path = AppUtils.getPath(sourceUri);
                    if (TextUtils.isEmpty(path)) {
                        notifyPickerFailed();
                        finish();
                        return;
                    }
                    File pickedFile = new File(path);
                    if (!pickedFile.exists()) {
                        notifyPickerFailed();
                        finish();
                        return;
                    }
                    if (cameraOption.isAllowEdit()) {
                        // Crop receives the original content URI, and its output goes to
                        // imageCaptureOutputFile because the source is not 1.
                        cropImage(sourceUri);
                    } else {
                        ImageUtils.rotatePhoto(pickedFile.getAbsolutePath());
                        ArrayList<ImageInfo> images = new ArrayList<>();
                        images.add(generateImageInfo(pickedFile));
                        notifyPickerSelected(images);
                        finish();
                    }
                    deleteTempImage();
                    break;
                case IntentConfig.SYSTEM_CROP_PICTURE_REQUEST:
                    // Both sources land here, since cropImage always makes the result end up in
                    // imageCaptureOutputFile.
                    if (imageCaptureOutputFile != null && imageCaptureOutputFile.exists()) {
                        ImageUtils.rotatePhoto(imageCaptureOutputFile.getAbsolutePath());
                        ArrayList<ImageInfo> images = new ArrayList<>();
                        images.add(generateImageInfo(imageCaptureOutputFile));
                        notifyPickerSelected(images);
                    } else {
                        notifyPickerFailed();
                    }
                    deleteTempImage();
                    finish();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A zero length means nothing was written to the pre-created file, so it is removed
            // rather than left empty in public storage. A missing file also reports zero length,
            // and delete on it just returns false.
            if (imageCaptureOutputFile != null && imageCaptureOutputFile.length() == 0) {
                imageCaptureOutputFile.delete();
            }
            notifyPickerCanceled();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        Intent intent = getIntent();
        if (intent != null) {
            pickerID = intent.getStringExtra("PARAM_PICKER_ID");
            cameraOption = (CameraOption) intent.getSerializableExtra("PARAM_CAMERA_OPTION");
        }
        if (cameraOption == null) {
            finish();
        } else if (savedInstanceState != null) {
            imageCaptureOutputFile = (File) savedInstanceState.getSerializable("imageCaptureOutputFile");
        } else {
            createFile();
            dispatchRequest();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the exact path the camera or crop is writing to comes back in
        // onCreate.
        outState.putSerializable("imageCaptureOutputFile", imageCaptureOutputFile);
    }
}
