package net.bravano.r2std2oid;

// marker interface for data input
public interface IDataOriginal {

}
