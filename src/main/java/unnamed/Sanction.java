package unnamed;

/**
 * One speeding sanction: the three fixed-fine amounts, or the maximum fine a court may give, with
 * the points lost, the years of suspension and the other measures.
 */
public class Sanction {
    public int reducedFine;
    public int fine;
    public int increasedFine;
    public int maxFine;
    public int points;
    public int suspensionYears;
    public String description = "";

    public void setValues(int reducedFine, int fine, int increasedFine, int maxFine, int points,
                          int suspensionYears, String description) {
        this.reducedFine = reducedFine;
        this.fine = fine;
        this.increasedFine = increasedFine;
        this.maxFine = maxFine;
        this.points = points;
        this.suspensionYears = suspensionYears;
        this.description = description;
    }

    public void reset() {
        setValues(0, 0, 0, 0, 0, 0, "");
    }

    public void copyFrom(Sanction other) {
        setValues(other.reducedFine, other.fine, other.increasedFine, other.maxFine, other.points,
                other.suspensionYears, other.description);
    }

    /** More points lost is more severe; with as many points, the higher fine or court maximum. */
    public boolean isMoreSevereThan(Sanction other) {
        if (points != other.points) {
            return points > other.points;
        }
        return Math.max(fine, maxFine) > Math.max(other.fine, other.maxFine);
    }

    /** The text of the result dialog, also stored at the head of a history entry. */
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        if (fine != 0) {
            summary.append("Amende forfaitaire: ").append(fine).append(" €")
                    .append("\nAmende minorée: ").append(reducedFine).append(" €")
                    .append("\nAmende majorée: ").append(increasedFine).append(" €");
        } else if (maxFine != 0) {
            summary.append("Tribunal: amende jusqu'à ").append(maxFine).append(" €");
        } else {
            return "Aucune sanction.";
        }
        summary.append("\nRetrait de points: ").append(points);
        if (suspensionYears != 0) {
            summary.append("\nSuspension du permis: jusqu'à ").append(suspensionYears).append(" ans");
        }
        if (!description.isEmpty()) {
            summary.append("\n").append(description);
        }
        return summary.toString();
    }
}
