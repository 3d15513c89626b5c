/*
 * Builds a tire inspection record wheel by wheel: tread depths, inflation pressures, brake
 * measurements and a count of tire DOT numbers. Each setter creates its section object the first
 * time it stores a value, so a section nobody filled stays null. The setters that take a wheel
 * share one index scheme: 0 front left, 1 front right, 2 and 3 rear left and right outer, 4 and 5
 * rear left and right inner. Tread and inflation put any other index on the spare, while setBrake
 * ignores any index outside 0 to 3. Setting the same wheel again replaces its earlier value.
 */
package cherry.android.com.cherry.tcs.Models;

import Models.Service.ServiceAux;

import java.util.ArrayList;
import java.util.List;

/**
 * The TCS tire inspection form
 */

public class TCSTires {
	public TreadDepth treadDepth;
	public List<DOTNumber> dotNumbers;
	public Inflation inflation;
	public Brakes brakes;

	public void setTreadDepth(int wheel, String outer, String middle, String inner) {
		// Wheel is an inner class, so it needs an enclosing TreadDepth instance; a throwaway one
		// is made only to construct it.
		TreadDepth.Wheel treadDepth = new TreadDepth().new Wheel();

		// Blank readings count as zero depth, so a wheel with only an outer reading of "5" stores
		// outside 5.0, middle 0.0 and inside 0.0.
		if (inner.length() == 0) {
			inner = "0";
		}

		if (middle.length() == 0) {
			middle = "0";
		}

		if (outer.length() == 0) {
			outer = "0";
		}

		boolean added = true;
		try {
			treadDepth.outside = Double.parseDouble(outer);
			treadDepth.inside = Double.parseDouble(inner);
			treadDepth.middle = Double.parseDouble(middle);
		} catch(NumberFormatException e) {
			added = false;
			e.printStackTrace();
		}

		if(added) {
			// Created only after a successful parse, so treadDepth stays null until at least one
			// wheel parses.
			if(null == this.treadDepth) {
				this.treadDepth = new TreadDepth();
			}
			switch (wheel) {
				case 0:
					this.treadDepth.frontLeft = treadDepth;
					break;
				case 1:
					this.treadDepth.frontRight = treadDepth;
					break;
				case 2:
					this.treadDepth.rearLeftOut = treadDepth;
					break;
				case 3:
					this.treadDepth.rearRightOut = treadDepth;
					break;
				case 4:
					this.treadDepth.rearLeftIn = treadDepth;
					break;
				case 5:
					this.treadDepth.rearRightIn = treadDepth;
					break;
				default:
					this.treadDepth.spare = treadDepth;
					break;
			}
		}
	}

	public void setInflation(int wheel, String psi) {
		// Pressure is stored as given, even empty, and inflation is created before the switch, so
		// any call leaves it non-null.
		if(null == inflation) {
			inflation = new Inflation();
		}

		switch (wheel) {
			case 0:
				inflation.frontLeft = psi;
				break;
			case 1:
				inflation.frontRight = psi;
				break;
			case 2:
				inflation.rearLeftOut = psi;
				break;
			case 3:
				inflation.rearRightOut = psi;
				break;
			case 4:
				inflation.rearLeftIn = psi;
				break;
			case 5:
				inflation.rearRightIn = psi;
				break;
			default:
				inflation.spare = psi;
				break;
		}
	}

	public void setDotNumber(String number) {
		if(null == dotNumbers) {
			dotNumbers = new ArrayList<>();
		}

		// Repeated DOT numbers are counted rather than listed again: adding "A", "B", "A" gives
		// two entries, "A" with qty 2 and "B" with qty 1.
		for(DOTNumber exiting : dotNumbers) {
			if(exiting.dot.equals(number)) {
				exiting.qty++;
				return;
			}
		}

		DOTNumber dotNumber = new DOTNumber();
		dotNumber.qty = 1;
		dotNumber.dot = number;
		dotNumbers.add(dotNumber);
	}

	public void setBrake(int wheel, ServiceAux.BrakeMeasurement measurement) {
		boolean added = true;
		// There is no default branch, so any wheel index other than 0 to 3 records nothing.
		switch (wheel) {
			case 0:
			case 1:
				Brakes.Brake brake = new Brakes().new Brake();
				added = setStandardBrakeValues(brake, measurement);

				// A front brake is kept only when at least one measurement was non-empty;
				// otherwise the earlier entry for that wheel stays.
				if(added) {
					if (null == brakes) {
						brakes = new Brakes();
					}
					if(0 == wheel) {
						brakes.frontLeft = brake;
					} else if(1 == wheel) {
						brakes.frontRight = brake;
					}
				}
				break;
			case 2:
			case 3:
				Brakes.RearBrake rearBrake = new Brakes().new RearBrake();
				added = setStandardBrakeValues(rearBrake, measurement);

				if (measurement.isDrum()) {
					rearBrake.isDrum = "Y";
					// drum brakes are recorded even without measurements
					added = true;
				} else {
					rearBrake.isDrum = "N";
				}

				if(added) {
					if (null == brakes) {
						brakes = new Brakes();
					}
					if(2 == wheel) {
						brakes.rearLeftOut = rearBrake;
					} else if(3 == wheel) {
						brakes.rearRightOut = rearBrake;
					}
				}
				break;
		}
	}

	/**
	 * Copies each non-empty measurement into the brake and returns true if any was copied; skipped
	 * fields keep their "" default.
	 */
	private boolean setStandardBrakeValues(Brakes.Brake brakes, ServiceAux.BrakeMeasurement measurement) {
		boolean added = false;
		if(null != measurement.getRotor() && measurement.getRotor().length() > 0) {
			brakes.rotor = measurement.getRotor();
			added = true;
		}
		if (measurement.getRotor_runout() != null && measurement.getRotor_runout().length() > 0){
			brakes.rotorRunout = measurement.getRotor_runout();
			added = true;
		}
		if (null != measurement.getPadshoe() && measurement.getPadshoe().length() > 0) {
			brakes.padshoe = measurement.getPadshoe();
			added = true;
		}

		return added;
	}

	public class TreadDepth {
		public Wheel frontLeft;
		public Wheel frontRight;
		public Wheel rearLeftIn;
		public Wheel rearRightIn;
		public Wheel rearLeftOut;
		public Wheel rearRightOut;
		public Wheel spare;

		public class Wheel {
			double outside;
			double middle;
			double inside;
		}
	}

	public class Inflation {
		public String frontLeft;
		public String frontRight;
		public String rearLeftIn;
		public String rearRightIn;
		public String rearLeftOut;
		public String rearRightOut;
		public String spare;
	}

	public class DOTNumber {
		public String dot;
		/**
		 * A new DOTNumber starts at 0, so setDotNumber sets it to 1 explicitly when the number is
		 * first added.
		 */
		public int qty = 0;
	}

	public class Brakes {
		public Brake frontLeft;
		public Brake frontRight;
		public RearBrake rearLeftOut;
		public RearBrake rearRightOut;

		public class Brake {
			/**
			 * Defaults are empty strings rather than null, so unmeasured values on a recorded
			 * brake come out as "".
			 */
			public String rotor = "";
			public String padshoe = "";
			public String rotorRunout = "";
		}

		public class RearBrake extends Brake {
			public String isDrum = "";
		}
	}
}
