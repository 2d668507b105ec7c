package eu.syvarel.syvarel;

import android.app.Application;
import android.location.Address;

import com.google.gson.Gson;

import eu.syvarel.syvarel.model.AverageEnergyDemand;
import eu.syvarel.syvarel.model.BaseOptions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The application: holds the chosen address, the options of the next quotation request and the
 * country energy-demand list shipped in assets/energy_demand.json.
 */
public class AppController extends Application {

    private static AppController instance;

    private Address address;

    private BaseOptions optionsToSend;

    private AverageEnergyDemand.EnergyDemands energyDemands;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public BaseOptions getOptionsToSend() {
        return optionsToSend;
    }

    public void setOptionsToSend(BaseOptions optionsToSend) {
        this.optionsToSend = optionsToSend;
    }

    /**
     * The yearly demand per person, as written in the list, for a country code; null when the
     * country has no entry.
     */
    public String getEnergyDemandForCode(String countryCode) {
        if (energyDemands == null) {
            try (Reader reader = new InputStreamReader(getAssets().open("energy_demand.json"), StandardCharsets.UTF_8)) {
                energyDemands = new Gson().fromJson(reader, AverageEnergyDemand.EnergyDemands.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        for (AverageEnergyDemand.EnergyDemand demand : energyDemands.getEnergyDemands()) {
            if (countryCode.equalsIgnoreCase(demand.getRegionCode())) {
                return demand.getValue();
            }
        }
        return null;
    }
}
