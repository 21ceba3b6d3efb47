package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a TourML document: the tours it holds.
 */
public class Application {

    private final List<Tour> tourList = new ArrayList<>();

    public List<Tour> getTourList() {
        return tourList;
    }
}
