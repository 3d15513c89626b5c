/*
 * Shows a list of inspection services, one row per Service. Each row has four status buttons (ok,
 * rec, att, na), quantity, comment and photo buttons, and an icon fetched with the current user's
 * auth token. Tapping a status writes that status into the Service and opens the dialog for the
 * service's type: comments, map, lights, brakes or tires. Each dialog reports back through the row
 * holder's ServicesModalInterface methods, which store the result by list position and refresh the
 * button highlights. The host activity must be an AppCompatActivity implementing
 * ServicesInterface, and must pass photo results to onActivityResult after a photo tap has
 * recorded the row in the shared static position.
 */
package Adapters;

import Interfaces.ServicesModalInterface;

import Models.InspectionViewModels.InspectionButtonImage;
import Models.InspectionViewModels.InspectionButtonText;
import Models.Service.Light;
import Models.Service.LightService;
import Models.Service.Service;
import Models.Vehicle;

import Networking.ImageNetworking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.AppController;
import cherry.android.com.cherry.BackLightsModal;
import cherry.android.com.cherry.BrakesModal;
import cherry.android.com.cherry.DynamicCommentsModal;
import cherry.android.com.cherry.FrontLightsModal;
import cherry.android.com.cherry.MapModal;
import cherry.android.com.cherry.QuantityModal;
import cherry.android.com.cherry.R;
import cherry.android.com.cherry.ServicesDelegateActivity;
import cherry.android.com.cherry.TiresModal;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class ProcedureServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int CLOSE_RESULT = 99;
    /**
     * Request code that modalSave treats as a quantity result; COMMENT below is the other code it
     * handles.
     */
    public static final int QUANTITY = 1;
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    /**
     * Bundle key under which every detail dialog receives the view id of the status button that
     * was tapped, not a model type.
     */
    public static final String ITEM_TYPE = "item_type";
    /**
     * Bundle key carrying the status string ("rec" or "att") to the map dialog.
     */
    public static final String SERVICE_TYPE = "service_type";
    public static final int COMMENT = 2;
    public static final int BACK_LIGHT = 3;
    public static final int FRONT_LIGHT = 4;
    public static final int CHECKIN_REQUEST = 999;
    /**
     * Held by reference, not copied, so dialogs and onActivityResult that index by position read
     * and write the caller's list.
     */
    public ArrayList<Service> inspectionItems;
    /**
     * Set anew each time a brakes, tires or map dialog opens, so these fields point at the most
     * recent dialog from any row.
     */
    public BrakesModal brakesModal;
    public TiresModal tiresModal;
    public MapModal mapModal;
    public AppCompatActivity activity;
    public ServicesInterface servicesInterface;
    private ImageNetworking imageNetworking;
    public static final int PICTURE_REQUEST = 101;
    public static final int LIBRARY_REQUEST = 102;
    public static final int VIDEO_REQUEST = 103;
    public static final int MEDIA_REQUEST = 104;
    /**
     * Static, so it is shared by every adapter instance; it is written on a photo tap and read
     * back in onActivityResult, and stays 0 until the first photo tap.
     */
    private static int pictureTakenPosition;
    public static final String SELECTED_LIGHTS = "selected_lights";
    /**
     * Bundle key holding the adapter position of the row that opened a dialog, which the dialog
     * hands back as the position argument of the save callbacks.
     */
    public static final String SELECTED_SERVICE_POSITION = "selected_service_position";

    /**
     * Callbacks to the host: tiresOpened fires just before the tires dialog opens, and
     * onCompletedItem fires after every status button tap.
     */
    public interface ServicesInterface {
        void tiresOpened();

        void onCompletedItem();
    }

    public ProcedureServicesAdapter(ArrayList<Service> inspectionItems, ServicesInterface servicesInterface) {
        this.inspectionItems = inspectionItems;
        // The same object is cast here, so passing a ServicesInterface that is not an
        // AppCompatActivity throws ClassCastException at construction.
        this.activity = (AppCompatActivity) servicesInterface;
        this.servicesInterface = servicesInterface;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's own type code; onClick's switch gives the codes 3 front
        // lights, 4 back lights, 5 brakes and 6 tires.
        return inspectionItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, so the type only changes which binding branch
        // runs and which holders get reused for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspection_item, parent, false);
        return new ServiceSurfaceView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Service inspectionItem = inspectionItems.get(position);

        ServiceSurfaceView inspectionHolder = ((ServiceSurfaceView) holder);
        inspectionHolder.serviceName.setText(inspectionItem.getName());

        // The icon is loaded only when the model has one.
        if (inspectionItem.getIcon() != null) {
            String imageUrl = inspectionItem.getIcon();
            // The Authorization header carries the logged-in user's token, which the image host
            // needs in order to serve the icon.
            GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("Authorization", AppController.getCurrentUser().getAuth_token())
                    .build());

            Glide.with(activity)
                    .load(glideUrl)
                    .fitCenter()
                    .into(inspectionHolder.serviceIcon);
        }

        // Types 1, 5 and 6 use the plain status buttons, every other type is a light service
        if (1 == getItemViewType(position)) {
            inspectionHolder.setButtonToggle(inspectionItem);
        } else if (5 == getItemViewType(position)) {
            inspectionHolder.setButtonToggle(inspectionItem);
        } else if (6 == getItemViewType(position)) {
            inspectionHolder.setButtonToggle(inspectionItem);
        } else {
            // Any type other than 1, 5 or 6 must be backed by a LightService, or this cast throws.
            inspectionHolder.setLightButtonToggle((LightService) inspectionItem);
        }

    }


    @Override
    public int getItemCount() {
        return inspectionItems.size();
    }


    /**
     * One holder is both the click listener for all of its buttons and the callback target of
     * every dialog it opens, so results come back to the row that asked for them.
     */
    public class ServiceSurfaceView extends RecyclerView.ViewHolder implements View.OnClickListener, ServicesModalInterface {

        /**
         * Photo button wrapper; a Service's camera_button field is what onActivityResult later
         * highlights.
         */
        InspectionButtonImage takePhoto = new InspectionButtonImage();

        TextView serviceName;
        GifImageView serviceIcon;

        /**
         * Holds all six text buttons keyed by view id, while singleTextSelect holds only the four
         * that carry a status code.
         */
        private HashMap<Integer, InspectionButtonText> allTextButtons = new HashMap<>();
        private HashMap<Integer, InspectionButtonText> singleTextSelect = new HashMap<>();

        public ServiceSurfaceView(View view) {
            super(view);

            // Single select status buttons: ok, rec, att, na
            initTextButton(view, R.id.ok, "ok");
            initTextButton(view, R.id.required, "rec");
            initTextButton(view, R.id.suggested, "att");
            initTextButton(view, R.id.notApplicable, "na");

            // Not single toggle select
            initTextButton(view, R.id.quantity, null);
            initTextButton(view, R.id.comment, null);

            takePhoto.setImageView(view.findViewById(R.id.takePhoto));
            takePhoto.getImageView().setOnClickListener(this);

            serviceIcon = view.findViewById(R.id.serviceIcon);
            serviceName = view.findViewById(R.id.serviceName);
        }

        /**
         * Re-applies every highlight from the model, because a recycled holder still shows the
         * state of its previous row; each status button compares the item's stored status with its
         * own code.
         */
        public void setButtonToggle(Service item) {
            allTextButtons.get(R.id.ok).togglePressedIfTypeSelected(activity, item.getItemType(), "ok");
            allTextButtons.get(R.id.required).togglePressedIfTypeSelected(activity, item.getItemType(), "rec");
            allTextButtons.get(R.id.suggested).togglePressedIfTypeSelected(activity, item.getItemType(), "att");
            allTextButtons.get(R.id.notApplicable).togglePressedIfTypeSelected(activity, item.getItemType(), "na");
            allTextButtons.get(R.id.comment).togglePressedIfValueStr(activity, item.getChosenComment());
            allTextButtons.get(R.id.quantity).togglePressedIfValueInt(activity, item.getQty());
            takePhoto.togglePressedIfValue(activity, item);
        }

        /**
         * Light services decide the rec, att and na highlights from their light map rather than
         * from one status; quantity is pressed only when the stored status is "rec", the same rule
         * onClick applies.
         */
        public void setLightButtonToggle(LightService item) {
            allTextButtons.get(R.id.ok).toggleLightIfTypeOk(activity, item);
            allTextButtons.get(R.id.required).toggleLightIfType(activity, item.getLights(), "rec");
            allTextButtons.get(R.id.suggested).toggleLightIfType(activity, item.getLights(), "att");
            if (item.getItemType() != null && item.getItemType().equals("rec")) {
                allTextButtons.get(R.id.quantity).togglePressed(activity);
            } else {
                allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
            }
            allTextButtons.get(R.id.notApplicable).toggleLightIfType(activity, item.getLights(), "na");
            allTextButtons.get(R.id.comment).togglePressedIfValueStr(activity, item.getChosenComment());
            takePhoto.togglePressedIfValue(activity, item);
        }

        @Override
        public void onClick(View v) {
            // Looked up on each click through getAdapterPosition, so the model matches the row's
            // current place in the list.
            Service inspectionItem = inspectionItems.get(getAdapterPosition());

            switch (v.getId()) {
                case R.id.comment:
                    // Comment, quantity and photo need a status first; with a null status the user
                    // sees a toast and no dialog opens.
                    if (inspectionItem.getItemType() == null) {
                        Toast.makeText(v.getContext(), "Please, select service status.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    openCommentsModal();
                    break;

                case R.id.quantity: {
                    if (inspectionItem.getItemType() == null) {
                        Toast.makeText(v.getContext(), "Please, select service status.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openQuantityModal();
                    break;
                }
                case R.id.takePhoto:
                    if (inspectionItem.getItemType() == null) {
                        Toast.makeText(v.getContext(), "Please, select service status.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Recorded before media selection starts so that onActivityResult can find
                        // this row's Service when the result comes back.
                        pictureTakenPosition = getAdapterPosition();
                        AppController.setImageContainer(inspectionItem);
                        // The photo path needs the host to be a ServicesDelegateActivity, a
                        // stronger requirement than AppCompatActivity.
                        ServicesDelegateActivity checkActivity = (ServicesDelegateActivity) activity;
                        checkActivity.setMediaSelect(ServicesDelegateActivity.ServiceType.GENERAL, getAdapterPosition(), takePhoto);
                    }

                    break;
                default:
                    int itemType = inspectionItem.getType();
                    // Only status buttons reach this branch, since comment, quantity and photo
                    // have their own cases above.
                    String serviceStatus = singleTextSelect.get(v.getId()).getServiceStatus();

                    // A "rec" or "att" tap opens the comments dialog first, before the
                    // type-specific dialog. For example, "rec" on a brakes row shows both the
                    // comments and the brakes dialogs.
                    if (!serviceStatus.equals("ok") && !serviceStatus.equals("na")) {
                        openCommentsModal();
                    }

                    if (singleTextSelect.containsKey(v.getId())) {
                        switch (itemType) {
                            case 1:
                                inspectionItem.setItemType(serviceStatus);
                                handleSingleSelectToggle(v.getId());
                                // With map compliance on, "rec" and "att" open the map dialog, and
                                // the highlight was already moved just above; "ok" and "na" fall
                                // to the quantity check, which leaves quantity unpressed.
                                if (AppController.getCurrentUser().getSelectedStore().isMapCompliance()) {
                                    if (serviceStatus.equals("rec") || serviceStatus.equals("att")) {
                                        openMapModal(v.getId(), serviceStatus);
                                    } else {
                                        if (serviceStatus.equals("rec")) {
                                            allTextButtons.get(R.id.quantity).togglePressed(activity);
                                        } else {
                                            allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                                        }
                                    }
                                } else {

                                    if (serviceStatus.equals("rec")) {
                                        allTextButtons.get(R.id.quantity).togglePressed(activity);
                                    } else {
                                        allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                                    }
                                }
                                break;
                            case 3:
                                // Front lights
                                if (serviceStatus.equals("ok")) {
                                    inspectionItem.setItemType(serviceStatus);
                                    handleSingleSelectToggle(v.getId());
                                } else {
                                    inspectionItem.setItemType(serviceStatus);
                                    openFrontLightModal(v.getId());
                                    if (serviceStatus.equals("rec")) {

                                        allTextButtons.get(R.id.quantity).togglePressed(activity);
                                    } else {
                                        allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                                    }
                                }
                                break;
                            case 4:
                                // Back lights
                                if (serviceStatus.equals("ok")) {
                                    inspectionItem.setItemType(serviceStatus);
                                    handleSingleSelectToggle(v.getId());
                                } else {
                                    inspectionItem.setItemType(serviceStatus);
                                    openBackLightModal(v.getId());

                                    if (serviceStatus.equals("rec")) {

                                        allTextButtons.get(R.id.quantity).togglePressed(activity);
                                    } else {
                                        allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                                    }
                                }
                                break;
                            case 5:
                                // Brakes
                                inspectionItem.setItemType(serviceStatus);
                                openBrakesModal(v.getId());
                                if (serviceStatus.equals("rec")) {
                                    allTextButtons.get(R.id.quantity).togglePressed(activity);
                                } else {
                                    allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                                }
                                handleSingleSelectToggle(v.getId());
                                break;
                            case 6:
                                // Tires
                                inspectionItem.setItemType(serviceStatus);
                                // The host is told before the tires dialog is shown.
                                servicesInterface.tiresOpened();
                                openTiresModal(v.getId());
                                if (serviceStatus.equals("rec")) {
                                    allTextButtons.get(R.id.quantity).togglePressed(activity);
                                } else {
                                    allTextButtons.get(R.id.quantity).toggleUnpressed(activity);
                                }
                                handleSingleSelectToggle(v.getId());
                                break;
                        }

                    }

                    // Runs after every status tap, even while the dialogs opened above are still
                    // showing.
                    servicesInterface.onCompletedItem();

                    break;
            }
        }

        /**
         * Unlike handleSingleSelectToggle, this covers all six text buttons, including quantity
         * and comment. It clears every one whose text, uppercased, is not "TXT", then presses the
         * given id.
         */
        private void handleSingleSelectToggle_New(int id) {
            for (Map.Entry<Integer, InspectionButtonText> entry : allTextButtons.entrySet()) {
                Integer key = entry.getKey();
                InspectionButtonText button = allTextButtons.get(key);
                if (!button.getTextView().getText().toString().toUpperCase().equals("TXT")) {
                    button.toggleUnpressed(activity);
                }
            }

            // All buttons are up now, press the clicked one
            allTextButtons.get(id).togglePressed(activity);
        }

        /**
         * Keeps one status highlight per row. Any status button reporting pressed is flipped, the
         * clicked one included, and the clicked button is flipped afterwards only if it no longer
         * reports pressed. Tapping "rec" while "ok" is lit therefore clears "ok" and lights "rec".
         */
        private void handleSingleSelectToggle(int id) {
            InspectionButtonText textButton = singleTextSelect.get(id);

            for (InspectionButtonText button : singleTextSelect.values()) {
                if (button.isPressed()) {
                    button.toggleBackgroundColor(activity);
                }
            }

            if (!textButton.isPressed()) {
                textButton.toggleBackgroundColor(activity);
            }
        }

        /**
         * Registers the button in allTextButtons and makes this holder its click listener. A null
         * status keeps quantity and comment out of singleTextSelect, and with it out of the
         * single-select toggling and the save callbacks' lookups.
         */
        private void initTextButton(View view, int id, String serviceStatus) {
            InspectionButtonText textButton = new InspectionButtonText();
            textButton.setTextView(view.findViewById(id));
            textButton.getTextView().setOnClickListener(this);
            textButton.setServiceStatus(serviceStatus);
            allTextButtons.put(id, textButton);

            // Setup the single select Stuff
            if (serviceStatus != null) {
                singleTextSelect.put(id, textButton);
            }

        }

        /**
         * The dialog gets the row position and the current quantity string; its result returns
         * through modalSave with the QUANTITY code.
         */
        private void openQuantityModal() {
            QuantityModal quantityModal = new QuantityModal();
            quantityModal.setInterface(this);

            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putString("quantity", inspectionItems.get(getAdapterPosition()).getQty());

            quantityModal.setArguments(args);
            quantityModal.show(activity.getSupportFragmentManager(), "quantity");
        }

        /**
         * The tapped button's view id goes in under ITEM_TYPE. lightModalSave looks up the button
         * it gets back in singleTextSelect, so the value sent must be a status button's id.
         */
        private void openBackLightModal(int itemId) {
            BackLightsModal modal = new BackLightsModal();
            modal.setInterface(this);

            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putInt(ITEM_TYPE, itemId);

            modal.setArguments(args);

            // Reached only from types 3 and 4, whose items bind as LightService.
            LightService item = (LightService) inspectionItems.get(getAdapterPosition());
            modal.setComplexArgs(item.getLights());

            modal.show(activity.getSupportFragmentManager(), "back_lights");
        }

        /**
         * Same contract as openBackLightModal; only the dialog class and fragment tag differ.
         */
        private void openFrontLightModal(int itemId) {
            FrontLightsModal frontLightsModal = new FrontLightsModal();
            frontLightsModal.setInterface(this);

            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putInt(ITEM_TYPE, itemId);

            frontLightsModal.setArguments(args);

            LightService item = (LightService) inspectionItems.get(getAdapterPosition());
            frontLightsModal.setComplexArgs(item.getLights());

            frontLightsModal.show(activity.getSupportFragmentManager(), "front_lights");
        }

        /**
         * The dialog lists the item's stored comments and is seeded under "custom_comment" with
         * the one already chosen; a save returns through modalSave with the COMMENT code.
         */
        private void openCommentsModal() {
            DynamicCommentsModal commentsModal = new DynamicCommentsModal();
            commentsModal.setInterface(this);
            Service item = inspectionItems.get(getAdapterPosition());
            commentsModal.setComments(item.getComments());

            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putString("custom_comment", item.getChosenComment());

            commentsModal.setArguments(args);
            commentsModal.show(activity.getSupportFragmentManager(), "comments");
        }

        /**
         * The argument is the tapped button's view id, passed on under ITEM_TYPE.
         */
        private void openBrakesModal(int itemType) {
            brakesModal = new BrakesModal();
            brakesModal.setInterface(this);


            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putInt(ITEM_TYPE, itemType);
            brakesModal.setArguments(args);

            Service item = inspectionItems.get(getAdapterPosition());
            brakesModal.setComplexArgs(item.getBrakes());

            brakesModal.show(activity.getSupportFragmentManager(), "brakes");
        }

        private void openTiresModal(int itemType) {
            tiresModal = new TiresModal();
            tiresModal.setInterface(this);
            // The tires dialog also gets the vehicle from the host, so this path requires a
            // ServicesDelegateActivity.
            Vehicle vehicle = ((ServicesDelegateActivity) activity).getVehicle();

            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putInt(ITEM_TYPE, itemType);
            tiresModal.setArguments(args);

            Service item = inspectionItems.get(getAdapterPosition());
            tiresModal.setComplexArgs(item.getTires(), vehicle);
            tiresModal.show(activity.getSupportFragmentManager(), "tires");
        }

        private void openMapModal(int itemType, String serviceStatus) {
            mapModal = new MapModal();
            mapModal.setInterface(this);

            Bundle args = new Bundle();
            args.putInt(SELECTED_SERVICE_POSITION, getAdapterPosition());
            args.putInt(ITEM_TYPE, itemType);
            // "map" is put only when the item already has a map entry for this status, so on a
            // first visit the dialog gets no value under that key.
            if (inspectionItems.get(getAdapterPosition()).getMap(serviceStatus) != null) {
                args.putInt("map", inspectionItems.get(getAdapterPosition()).getMapValueNumber(serviceStatus));
            }
            args.putString(SERVICE_TYPE, serviceStatus);
            mapModal.setArguments(args);

            mapModal.show(activity.getSupportFragmentManager(), "tires");
        }

        @Override
        public void modalSave(String data, int position, int requestCode) {
            switch (requestCode) {

                case COMMENT:
                    inspectionItems.get(position).setChosenComment(data);
                    allTextButtons.get(R.id.comment).togglePressed(activity);
                    break;
                case QUANTITY:
                    inspectionItems.get(position).setQty(data);
                    allTextButtons.get(R.id.quantity).togglePressed(activity);
                    break;
            }
        }

        @Override
        public void lightModalSave(HashMap<Integer, Light> lights, int position, int event_code, int button_id) {
            // The button id decides which status the saved lights belong to, for example "rec" for
            // the required button.
            InspectionButtonText button = singleTextSelect.get(button_id);

            ((LightService) inspectionItems.get(position)).saveLights(lights, button.getServiceStatus());

            // The highlight moves only after a light dialog saves, which completes the deferred
            // step from onClick's light branches.
            handleSingleSelectToggle(button_id);
        }

        @Override
        public void mapModalSave(int map, int position, int button_id) {
            // Like lightModalSave, the status under which the map value is stored comes from the
            // tapped button.
            InspectionButtonText button = singleTextSelect.get(button_id);

            inspectionItems.get(position).saveMap(button.getServiceStatus(), map);

            handleSingleSelectToggle(button_id);
        }

    }

    /**
     * Must be called by the host with media results. It acts on the row saved in
     * pictureTakenPosition, so a result that arrives with no earlier photo tap goes to row 0.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        inspectionItems.get(pictureTakenPosition).mediaServiceResult(requestCode, resultCode, data, activity);

        // The camera highlight is flipped only when the item reports local media after handling
        // the result, and only if a camera_button is attached.
        if (inspectionItems.get(pictureTakenPosition).hasLocalMedia()) {
            Service inspectionItem = inspectionItems.get(pictureTakenPosition);
            InspectionButtonImage button = inspectionItem.camera_button;
            if (inspectionItem.camera_button != null) {

                button.toggleBackgroundColor(activity);
            }
        }
    }

}
