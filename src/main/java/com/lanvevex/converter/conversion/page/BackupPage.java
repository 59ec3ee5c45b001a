/*
 * Shows a Qt Jambi window that turns a data size in gigabytes and a number of backup/restore runs
 * into two prices. The constructor lays out spin boxes and labels, routes both spin boxes' change
 * signals to valueChanged, and calls it once so the labels start filled. main runs the event loop.
 */
package com.lanvevex.converter.conversion.page;

import com.trolltech.qt.gui.QApplication;
import com.trolltech.qt.gui.QDoubleSpinBox;
import com.trolltech.qt.gui.QGridLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QSpinBox;
import com.trolltech.qt.gui.QWidget;

public class BackupPage extends QWidget{
    private QLabel lblAmazonPrice = new QLabel();
    private QLabel lblOurPrice = new QLabel();

    private QDoubleSpinBox spinQuantity = new QDoubleSpinBox();
    private QSpinBox spinNbRestore;

    public BackupPage() {       

        spinQuantity.setMinimum(0.1);
        spinQuantity.setMaximum(1000);
        spinQuantity.setSingleStep(0.1);
        
        spinNbRestore = new QSpinBox();
        spinNbRestore.setMinimum(2);
        spinNbRestore.setMaximum(24*30*10);
        
        QGridLayout layout = new QGridLayout();

        layout.addWidget(new QLabel("Quantity Gb:"), 0, 0, 1, 1);
        layout.addWidget(spinQuantity, 0, 1, 1, 1);
        layout.addWidget(new QLabel("Number backup/restore:"), 2, 0, 1, 1);
        layout.addWidget(spinNbRestore, 2, 1, 1, 1);
        
        layout.addWidget(new QLabel("Amazon price"), 3, 0, 1, 1);
        layout.addWidget(lblAmazonPrice, 3, 1, 1, 1);
        layout.addWidget(new QLabel("Our price per month"), 4, 0, 1, 1);
        layout.addWidget(lblOurPrice, 4, 1, 1, 1);
        
        setLayout(layout);
        // The slot is found by its name string, so renaming valueChanged or making it non-public
        // silently breaks both connections.
        spinQuantity.valueChanged.connect(this, "valueChanged()");
        spinNbRestore.valueChanged.connect(this, "valueChanged()");
        
        // Fills both labels for the default values.
        valueChanged();
    }
    
    public void valueChanged() {
        double Q = spinQuantity.value();
        double N = spinNbRestore.value();
                
        // With Q=0.1 and N=2: 0.015 + 0.034 = 0.049.
        double price = Q*0.15+N*Q*0.17;
        price =  Math.round(price*1000)/1000.0;
        
        // 0.049 gives round(0.098)+1 = 1, shown as "1.0" since the long becomes a double.
        double ourprice = Math.round(price*2)+1;
        lblAmazonPrice.setText(""+price);
        lblOurPrice.setText(""+ourprice);
    }
           

    public static void main(String[] args) {
        // Must run before any widget is created.
        QApplication.initialize(args);
        BackupPage b = new BackupPage();
        b.show();
        QApplication.exec();
    }
}
