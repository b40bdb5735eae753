/*
 * Backs the results list in one of two modes: a City list given to the constructor, or a
 * PlaceDetail list set later by setPlaceDetails. setPlaceDetails drops the City list, and since
 * every method checks cities first, the adapter shows places from then on.
 */
package com.weather.v360.ui.addNewActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.geo.api.client.model.City;
import com.selnedor.lib.model.yahooCity.PlaceDetail;
import com.selnedor.lib.util.TypefaceHelper;

import java.util.List;

import weather.daily.pro.forecast.R;

public class CityAdapter extends ArrayAdapter {

	/**
	 * When non-null it selects City mode; setPlaceDetails sets it to null.
	 */
	private List<City> cities;
	private List<PlaceDetail> placeDetails;
	private Context context;

	@Override
	public Object getItem(int position) {
		// getCity only holds a City, so a shown place is handed back from placeDetails.
		return cities == null && placeDetails != null ? placeDetails.get(position) : getCity(position);
	}

	public CityAdapter(Context context, List<City> cities) {
		super(context, R.layout.row_city_layout, cities);
		this.cities = cities;
		this.context = context;

	}

	@Override
	public int getCount() {
		// The count follows the active mode and is 0 when neither list is set.
		return cities != null ?  cities.size() : placeDetails!=null?placeDetails.size():0;
	}

	public City getCity(int position) {
		City city = null;
		if(cities!=null){
			city = cities.get(position);
		}else if(placeDetails!=null){
			placeDetails.get(position);
		}

		return city;
	}

	@Override
	public long getItemId(int position) {
		long itemId = 0;
		if(cities!=null){
			City city = cities.get(position);
			// In City mode the id is the hash code of the city's id.
			itemId = city.getId().hashCode();
		}else{
			PlaceDetail place = placeDetails.get(position);
			// In place mode the id is the hash of the country code, or 0 with no country, so two
			// places in the same country get the same id.
			itemId = (place.getCountry()!=null)?place.getCountry().getCode().hashCode():0;
		}

		return itemId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when one is given, and inflates row_city_layout otherwise.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_city_layout, parent, false);
		}
		TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
		if(cities!=null){
			City city = cities.get(position);
			// City rows read as name and country code joined by a comma with no space, e.g.
			// "Paris,FR".
			cityName.setText(city.getName()+ "," + city.getCountryCode());
		}else{
			PlaceDetail place = placeDetails.get(position);
			if (place.getCountry()  != null) {
				cityName.setText(place.getName()+ "," + place.getCountry().getContent());
			}else{
				cityName.setText(place.getName());
			}
		}

		// The bold typeface is applied on every bind, including recycled rows.
		TypefaceHelper.applyTypeface(cityName, Typeface.BOLD);
		return convertView;
	}

	public void setPlaceDetails(List<PlaceDetail> placeDetails) {
		// Switches to place mode. The caller must call notifyDataSetChanged for the list to
		// redraw.
		this.placeDetails = placeDetails;
		cities = null;
	}

	public List<City> getCities() {
		return cities;
	}

	public List<PlaceDetail> getPlaceDetails() {
		return placeDetails;
	}
}
