package documents;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.pk.taxoid.R;
import com.pk.taxoid.activities.RegistrationActivity;

import app.core.Analytics;
import photo.upload.CarImagesFragment;
import photo.upload.PhotoSlots;
import registration.PhotoRecord;

/**
 * Registration step after the car: photos of the driver's documents, the record's first image
 * set. With every slot filled, next opens the car photos.
 */
public class DriDocsFragment extends Fragment implements View.OnClickListener {

    private static final int[] SLOT_LABELS = {
            R.string.dri_docs_license_front,
            R.string.dri_docs_license_back,
            R.string.dri_docs_car_registration_front,
            R.string.dri_docs_car_registration_back
    };

    private PhotoRecord registration;
    private PhotoSlots slots;

    /**
     * Must be called before the view is created; a fragment that the system rebuilds takes the
     * activity's record.
     */
    public void setRegistration(PhotoRecord registration) {
        this.registration = registration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (registration == null) registration = ((RegistrationActivity) getActivity()).getForm();
        View v = inflater.inflate(R.layout.fragment_dri_docs, container, false);
        ((RegistrationActivity) getActivity()).setScreenTitle(R.string.dri_docs_title);

        slots = new PhotoSlots(this, registration.getFirstImageSet(), SLOT_LABELS,
                registration.getId() + "_docs");
        slots.addRows(inflater, v.findViewById(R.id.dri_docs_slots));

        Button nextButton = v.findViewById(R.id.dri_docs_next_button);
        nextButton.setOnClickListener(this);

        Analytics.ScreenEvents.logStartRegistrationDocsScreen();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (slots == null || !slots.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dri_docs_next_button) {
            if (registration.getFirstImageSet().isFilled()) {
                openCarImages();
            } else {
                Toast.makeText(getActivity(), R.string.photo_slots_not_filled, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openCarImages() {
        CarImagesFragment carImagesFragment = new CarImagesFragment();
        carImagesFragment.setPhotoRecord(registration);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, carImagesFragment)
                .addToBackStack("car_images_fragment")
                .commitAllowingStateLoss();
    }
}
